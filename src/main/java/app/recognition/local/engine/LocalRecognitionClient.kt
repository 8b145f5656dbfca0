/*
 * Runs a catalog search on the injected dispatcher and wraps its result or failure in an Outcome.
 * Any throwable other than cancellation becomes a CatalogError with LOCAL_RECOGNITION_ERROR, and
 * the original throwable is kept as its cause.
 */
package app.recognition.local.engine

import app.recognition.TagId
import app.recognition.local.SearchSession
import recognition.client.RecognitionClientError as CatalogError
import recognition.client.CatalogErrorCode
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext
import app.jalvito.AudioSample
import app.jalvito.Outcome
import util.toOutcome

class LocalRecognitionClient(
    val localSearcher: SearchSession,
    val dispatcherDefault: CoroutineDispatcher
) : RecognitionClient {

    override suspend fun recognize(audioSample: AudioSample, tagId: TagId): Outcome<CatalogError, SearchResult> =
        withContext(dispatcherDefault) {
            // runCatching catches every Throwable, including errors, so everything except
            // cancellation ends up as a failure outcome.
            runCatching { localSearcher.search(audioSample) }
                // Cancellation keeps propagating instead of becoming an error outcome
                .onFailure { if (it is CancellationException) throw it }
                .toOutcome {
                    CatalogError(type = CatalogErrorCode.LOCAL_RECOGNITION_ERROR, cause = it)
                }
        }
}
