/*
 * Builds a progressive SigX signature engine at the configured sample rate and loads its native
 * libraries first if SigX reports they are not loaded. It then wraps the engine with a
 * DurationCalculator and DefaultTimeProvider into a SignatureGenerator. Any failure while building
 * the engine or loading its libraries is returned as a SessionFailure rather than thrown.
 */
package app.signature

import app.DefaultTimeProvider
import app.jalvito.CoreError
import app.jalvito.Outcome
import app.jalvito.RecognitionError
import app.jalvito.AudioSampleRate
import com.shazam.sig.SampleRate
import com.shazam.sig.SigOptions
import com.shazam.sig.SigType
import com.shazam.sigx.SigX

/**
 * Loads Signature Core to be used for Signature generation.
 */
class SignatureCoreLoader(private val sampleRate: AudioSampleRate) {

    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    suspend fun load(): Outcome<RecognitionError, SignatureGenerator> {
        val sigX = try {
            SigX(
                SigType.PROGRESSIVE,
                SampleRate.fromInt(sampleRate.sampleRate),
                SigOptions.NORMAL
            ).apply {
                // This check runs after the SigX constructor, and the libraries are loaded only
                // when SigX reports them as not loaded.
                if (SigX.isLoaded().not()) {
                    SigX.libToLoad.forEach { libToLoad -> System.loadLibrary(libToLoad) }
                }
            }
        } catch (e: Throwable) { // Throwable also covers native linking errors.
            return Outcome.SessionFailure(
                RecognitionError(CoreError.ERROR_LOADING_SHAZAM_CORE, e)
            )
        }

        val durationCalculator = DurationCalculator(sampleRate)
        return SignatureGenerator(sigX, durationCalculator, DefaultTimeProvider).let { gen ->
            Outcome.SessionSuccess(gen)
        }
    }
}
