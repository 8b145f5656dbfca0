/*
 * Feeds audio chunks into a SigX engine and turns its state into AudioSample signatures. append
 * passes samples to SigX, keeps the first chunk's timestamp and adds each chunk's duration to
 * durationFlow. awaitSignature suspends on that flow and then calls generateSignature, while reset
 * clears all three together.
 */
package app.signature

import android.util.Log
import app.timing.OffsetTimestamp as AudioTimestamp
import app.timing.TimeProvider
import app.logging.LogConfig
import app.jalvito.AudioSample
import app.jalvito.AudioSignatureGenerator
import app.signature.stream.SignatureStream
import com.shazam.sigx.SigX
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first

class SignatureGenerator(
    private val sigX: SigX,
    private val calculateAudioDurationFromByteLength: (Int) -> Long,
    private val timeProvider: TimeProvider
) : AudioSignatureGenerator, SignatureStream {

    /**
     * Zero means unset, so append stores the first non-zero timestamp it receives.
     */
    var startTimestamp: Long = 0
    val durationFlow: MutableStateFlow<Long> = MutableStateFlow(0)

    override fun generateSignature(): AudioSample {
        return try {
            val sig = sigX.signature
            // sampleSeconds is scaled to milliseconds, so 3.5 seconds gives 3500.
            val duration = (sigX.sampleSeconds * 1000L).toLong()

            AudioSample(
                algorithm = sig,
                duration = duration,
                timestamp = AudioTimestamp(timeProvider, startTimestamp)
            )
        } catch (e: Exception) {
            if (LogConfig.enabled) {
                Log.i("JalviTo", "Signature generation error $e")
            }
            // On failure this returns an empty signature with zero duration instead of rethrowing.
            AudioSample(
                algorithm = byteArrayOf(),
                duration = 0L,
                timestamp = AudioTimestamp(timeProvider, startTimestamp)
            )
        }
    }

    @Synchronized
    override fun append(audioData: ByteArray, length: Int, timestamp: Long) {
        if (startTimestamp == 0L) startTimestamp = timestamp
        // length is in bytes, and halving it passes a sample count at two bytes per sample.
        sigX.flow(audioData, length / 2)
        val duration = calculateAudioDurationFromByteLength(length)
        // At 16000 Hz, 32000 bytes add 1000 ms, and tryEmit on a MutableStateFlow always succeeds.
        durationFlow.tryEmit(durationFlow.value + duration)
    }

    /**
     * Resets the SigX state, the start timestamp and the accumulated duration.
     */
    @Synchronized
    fun reset() {
        try {
            sigX.reset()
        } catch (e: Exception) {
            if (LogConfig.enabled) {
                Log.i("JalviTo", "Unable to reset JalviTo Core component.")
            }
        }
        startTimestamp = 0
        durationFlow.tryEmit(0)
    }

    fun finalize() {
        sigX.close()
    }

    // Suspends until more than durationMs of audio has been appended.
    override suspend fun awaitSignature(durationMs: Long) = durationFlow
        .first { it > durationMs }
        .let { generateSignature() }

    companion object
}
