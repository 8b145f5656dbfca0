/*
 * Runs a recognizer on an audio sample and turns its Outcome into a MatchResult. A failure becomes
 * MatchError with the mapped exception, a success with no matches becomes NoMatch, and any other
 * success maps each item into a Match. Every result carries the original sample.
 */
package app.signature.match

import app.recognition.TagId as RecognitionContext
import app.recognition.Recognizer as RecognitionUseCase
import app.recognition.model.MatchItem
import app.recognition.model.RecognitionFailure
import app.jalvito.AudioSample
import app.jalvito.MatchException
import app.jalvito.MatchResult
import app.jalvito.MatchedMediaItem
import app.jalvito.Outcome
import java.util.UUID

class MatchResolver(
    private val recognitionUseCase: RecognitionUseCase,
    private val mapMatchToMatchedMediaItem: (MatchItem) -> MatchedMediaItem,
    private val mapRecognitionErrorToJalviToMatchException: (RecognitionFailure) -> MatchException
) : SampleMatcher {

    override suspend fun match(audioSample: AudioSample): MatchResult {
        // Each recognition attempt is tagged with a fresh random UUID.
        val recognitionId = UUID.randomUUID()
        val input = RecognitionContext(recognitionId)

        return when (val result = recognitionUseCase.recognize(audioSample, input)) {
            is Outcome.SessionFailure -> {
                val errorData = mapRecognitionErrorToJalviToMatchException(result.value)
                MatchResult.MatchError(errorData, audioSample)
            }
            is Outcome.SessionSuccess -> {
                val matchItems = result.value.matches
                // An empty match list counts as a success without a match, not as an error.
                if (matchItems.isEmpty()) {
                    MatchResult.NoMatch(audioSample)
                } else {
                    MatchResult.Match(
                        items = matchItems.map { mapMatchToMatchedMediaItem(it) },
                        signature = audioSample
                    )
                }
            }
        }
    }
}
