/*
 * Turns the first server exception code into a catalog error code; only the first list entry
 * counts, and an empty list or any unrecognised code gives UNKNOWN.
 */
package catalog.mapping

import recognition.client.RecognitionClientError as CatalogError
import recognition.client.CatalogErrorCode
import com.shazam.jalvito.internal.catalog.shazam.server.model.Exceptions

internal object CatalogErrorMapper : (List<Exceptions>) -> CatalogError {

    /**
     * The second argument is always passed as null.
     */
    override fun invoke(exceptions: List<Exceptions>): CatalogError =
        CatalogError(
            when (exceptions.firstOrNull()?.code) {
                "sh.001" -> CatalogErrorCode.INVALID_SIGNATURE
                "sh.002" -> CatalogErrorCode.INVALID_SIGNATURE_DURATION
                else -> CatalogErrorCode.UNKNOWN
            },
            null
        )

}
