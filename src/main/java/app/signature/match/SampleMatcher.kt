package app.signature.match

import app.jalvito.AudioSample
import app.jalvito.MatchResult
import app.jalvito.TimeBounds

/** Matches one signature. */
interface SampleMatcher {
    suspend fun match(audioSample: AudioSample): MatchResult
}

/** The matcher for a catalog. */
fun interface RecognizerFactory {
    fun createRecognizer(catalog: TimeBounds): SampleMatcher
}
