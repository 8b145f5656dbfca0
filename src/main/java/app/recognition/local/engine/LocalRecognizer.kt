/*
 * Turns a local search outcome into a MatchResult or a RecognitionError using the injected mapping
 * functions. Client failures go through the error mapper. A match goes through the result mapper
 * together with the original sample. A no-match becomes an empty MatchResult whose search duration
 * is derived from the sample length.
 */
package app.recognition.local.engine

import app.recognition.Recognizer
import app.recognition.TagId
import recognition.client.RecognitionClientError as CatalogError
import app.recognition.model.RecognitionResult as MatchResult
import app.recognition.model.RecognitionFailure as RecognitionError
import app.jalvito.AudioSample
import app.jalvito.Outcome

class LocalRecognizer(
    val localRecognitionClient: RecognitionClient,
    val mapLocalRecognitionToRecognitionResult: (AudioSample, SearchResult) -> MatchResult,
    val mapRecognitionClientErrorToRecognitionError: (CatalogError) -> RecognitionError
) : Recognizer {

    /**
     * tagId is only forwarded to the client; neither mapping function receives it.
     */
    override suspend fun recognize(audioSample: AudioSample, tagId: TagId): Outcome<RecognitionError, MatchResult> =
        when (val outcome = localRecognitionClient.recognize(audioSample, tagId)) {
            is Outcome.SessionFailure ->
                Outcome.SessionFailure(mapRecognitionClientErrorToRecognitionError(outcome.value))
            is Outcome.SessionSuccess ->
                when (val localResult = outcome.value) {
                    is SearchResult.NoMatch -> {
                        // Sample duration plus a step, or 0 once the sample is past the maximum
                        val emptyResultDuration = when {
                            // For example, 5000 ms gives 6000 and 12000 gives 13000, because the
                            // comparison is strict. 12001 ms gives 0.
                            audioSample.durationMs > emptyResultMaxDurationMs -> 0L
                            else -> audioSample.durationMs + emptyResultDurationIncreaseMs
                        }
                        Outcome.SessionSuccess(emptyResult(durationMs = emptyResultDuration))
                    }
                    is SearchResult.Match -> Outcome.SessionSuccess(
                        mapLocalRecognitionToRecognitionResult(
                            audioSample,
                            localResult
                        )
                    )
                }
        }

    /**
     * Always has an empty match list and requestId 0, and only the search duration varies.
     */
    private fun emptyResult(durationMs: Long): MatchResult =
        MatchResult(
            matches = emptyList(),
            retryInMilliseconds = durationMs,
            requestId = 0
        )

    companion object {
        // Samples up to this length still get a non-zero duration.
        private const val emptyResultMaxDurationMs = 12000L
        private const val emptyResultDurationIncreaseMs = 1000L
    }
}
