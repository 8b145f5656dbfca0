/*
 * Pairs a catalog error code with the optional throwable that caused it.
 */
package recognition.client

data class RecognitionClientError(val type: CatalogErrorCode, val cause: Throwable?)
