/*
 * Turns recognition results and failures into the SDK's match types. A client error becomes a
 * RecognitionFailure and then a MatchException with a coarser reason. A RecognitionResult becomes
 * Match or NoMatch, depending on the injected check, with each MatchItem mapped to a
 * MatchedMediaItem.
 */
package recognition.client.mapping

import app.jalvito.AudioSample
import app.jalvito.MatchFailureReason
import app.jalvito.MatchResult
import app.jalvito.MatchedMediaItem
import app.jalvito.MatchException
import app.recognition.model.MatchItem
import app.recognition.model.RecognitionFailure
import app.recognition.model.RecognitionResult
import recognition.client.CatalogErrorCode
import recognition.client.RecognitionClientError

object RecognitionErrorMapper : (RecognitionClientError) -> RecognitionFailure {
    override fun invoke(error: RecognitionClientError) = RecognitionFailure(error.type, error.cause)
}

object MatchErrorMapper : (RecognitionFailure) -> MatchException {
    override fun invoke(failure: RecognitionFailure) = MatchException(
        when (failure.type) {
            CatalogErrorCode.UNAUTHORIZED -> MatchFailureReason.UNAUTHORIZED
            CatalogErrorCode.INVALID_SIGNATURE -> MatchFailureReason.INVALID_SIGNATURE
            CatalogErrorCode.INVALID_SIGNATURE_DURATION -> MatchFailureReason.INVALID_SIGNATURE_DURATION
            else -> MatchFailureReason.MATCH_ATTEMPT_FAILED
        },
        failure.cause,
    )
}

/** offset in ms, skews, and the start of the query audio */
class MatchMapper : (MatchItem) -> MatchedMediaItem {
    override fun invoke(item: MatchItem) = MatchedMediaItem(
        item.mediaItem,
        item.speedSkew,
        item.frequencySkew,
        item.offsetInSeconds?.times(1000)?.toFloat(),
        item.signature.timestamp,
    )
}

class MatchResultValidator : (RecognitionResult) -> Boolean {
    override fun invoke(result: RecognitionResult) = result.matches.isNotEmpty()
}

class ResponseMatchMapper(
    private val isMatch: (RecognitionResult) -> Boolean,
    private val mapMatch: (MatchItem) -> MatchedMediaItem = MatchMapper(),
) : (RecognitionResult, AudioSample) -> MatchResult {
    override fun invoke(result: RecognitionResult, sample: AudioSample): MatchResult =
        if (isMatch(result)) MatchResult.Match(result.matches.map(mapMatch), sample) else MatchResult.NoMatch(sample)
}
