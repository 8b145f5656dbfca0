/*
 * Declares the suspending recognition call, whose Outcome holds either a RecognitionClientError or
 * the server's ResponseBody, and the catalog error codes that such errors report.
 */
package recognition.client

import app.jalvito.AudioSample
import app.jalvito.Outcome
import app.recognition.TagId
import com.shazam.jalvito.internal.catalog.shazam.server.model.ResponseBody

internal interface RecognitionClient {
    suspend fun recognize(audioSample: AudioSample, tagId: TagId): Outcome<RecognitionClientError, ResponseBody>
}

enum class CatalogErrorCode {
    UNAUTHORIZED,
    SERVER_ERROR,
    INVALID_SIGNATURE,
    INVALID_SIGNATURE_DURATION,
    LOCAL_RECOGNITION_ERROR,
    UNKNOWN,
}
