/*
 * Repeats match attempts on the given dispatcher until one yields a final result. Each
 * Intermission waits the given pause, then flushes the signature producer so the next attempt
 * starts a new signature. It retries with the state's retryMs or, when that is null, the catalog's
 * minSignatureDurationMs.
 */
package app.recognition.session

import app.recognition.stream.SignatureProducer
import app.jalvito.MatchResult
import app.jalvito.TimeBounds
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

class RecognitionRunner(
    private val catalog: TimeBounds,
    private val retryMatcher: RetryMatcher,
    private val signatureProducer: SignatureProducer,
    private val dispatcher: CoroutineDispatcher,
) : StreamingSessionMatcher {
    override suspend fun nextMatch(): MatchResult {
        var result: MatchResult? = null
        withContext(dispatcher) {
            val defaultMinAudioMs = catalog.minSignatureDurationMs
            var minAudioMs = defaultMinAudioMs
            var state: RecognitionState

            while (true) {
                // Cancelling the caller's coroutine ends the loop here or during delay. Apart from
                // that, a FinalResult is the loop's only exit.
                ensureActive()
                state = retryMatcher.attempt(minAudioMs)
                when (state) {
                    is RecognitionState.Intermission -> {
                        minAudioMs = (state.retryMs ?: defaultMinAudioMs)
                        delay(state.recordingIntermissionMs)
                        signatureProducer.flush()
                    }

                    is RecognitionState.FinalResult -> {
                        result = state.recognitionResult
                        return@withContext
                    }
                }
            }
        }
        return checkNotNull(result)
    }
}
