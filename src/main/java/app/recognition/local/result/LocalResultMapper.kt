package app.recognition.local.result

import app.jalvito.AudioSample
import app.recognition.local.engine.SearchResult
import app.recognition.model.MatchItem
import app.recognition.model.RecognitionResult

/** A local search's media items as matches of the query [AudioSample]. */
object LocalResultMapper : (AudioSample, SearchResult) -> RecognitionResult {
    override fun invoke(sample: AudioSample, result: SearchResult) = RecognitionResult(
        matches = when (result) {
            is SearchResult.Match -> result.mediaItems.map {
                MatchItem(result.offsetInMs?.div(1000.0), result.speedSkew, result.frequencySkew, sample, it)
            }
            SearchResult.NoMatch -> emptyList()
        },
    )
}
