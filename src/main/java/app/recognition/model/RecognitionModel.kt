package app.recognition.model

import app.jalvito.AudioSample
import app.jalvito.MediaItem
import recognition.client.CatalogErrorCode

/**
 * A catalog's answer to one signature: its [matches]; with none, [retryInMilliseconds] asks for a
 * signature of that length and [recordingIntermissionInSeconds] for a pause before it.
 */
data class RecognitionResult(
    val matches: List<MatchItem>,
    val retryInMilliseconds: Long? = null,
    val recordingIntermissionInSeconds: Int = 0,
    val requestId: Int = 0,
)

/** One matched media item, where the query [signature] sits in it and how skewed it is. */
data class MatchItem(
    val offsetInSeconds: Double?,
    val speedSkew: Float?,
    val frequencySkew: Float?,
    val signature: AudioSample,
    val mediaItem: MediaItem,
)

/** A recognition request failed; a [retryable] one may succeed with another signature. */
data class RecognitionFailure(val type: CatalogErrorCode, val cause: Throwable?) {
    val retryable: Boolean get() = type == CatalogErrorCode.SERVER_ERROR
}
