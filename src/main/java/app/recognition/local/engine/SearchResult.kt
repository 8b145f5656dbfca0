/*
 * The result of one local search: either no match, or matched media items with optional skew and
 * offset values.
 */
package app.recognition.local.engine

import app.jalvito.MediaItem

sealed class SearchResult {

    object NoMatch : SearchResult()

    data class Match(
        val mediaItems: Set<MediaItem>,
        val speedSkew: Float?,
        val frequencySkew: Float?,
        val offsetInMs: Float?
    ) : SearchResult()
}
