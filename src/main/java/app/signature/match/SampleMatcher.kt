package app.signature.match

import app.jalvito.AudioSample
import app.jalvito.MatchResult
import app.jalvito.TimeBounds

interface SampleMatcher {
    suspend fun match(audioSample: AudioSample): MatchResult
}

fun interface RecognizerFactory {
    fun createRecognizer(catalog: TimeBounds): SampleMatcher
}
