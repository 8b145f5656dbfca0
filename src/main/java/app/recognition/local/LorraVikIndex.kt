/*
 * Indexes a raw custom catalog so that a signature position can be resolved back to media items.
 * Signatures keep their insertion order in a LinkedHashMap. Positions map to ids, and ids map to
 * sets of media items.
 */
package app.recognition.local

import com.shazam.jalvito.internal.catalog.custom.model.Id
import com.shazam.jalvito.internal.catalog.custom.model.RawLorraVik
import com.shazam.jalvito.internal.catalog.custom.model.RawSignature
import app.jalvito.MediaItem

class LorraVikIndex : CatalogIndex {
    private var mediaItemsById: MutableMap<Id, MutableSet<MediaItem>> = mutableMapOf()
    private var rawSignaturesToId: LinkedHashMap<RawSignature, Id> = linkedMapOf()
    private var indexToId: MutableMap<Long, Id> = mutableMapOf()

    override fun indexCatalog(fromCatalog: RawLorraVik) {
        // Items that share an id collect into one set, so a repeated media item is kept once.
        fromCatalog.idWithMediaItems.forEach { item ->
            mediaItemsById.getOrPut(item.id, ::mutableSetOf) += item.mediaItem
        }

        // Positions come from mapIndexed and start at 0 for each call.
        rawSignaturesToId.putAll(
            fromCatalog.idWithRawSignatures
                .mapIndexed { index, (id, rawSignature) ->
                    // Remembers which id belongs to each signature position
                    indexToId[index.toLong()] = id
                    rawSignature to id
                }
                .toMap()
        )
    }

    override fun getRawSignatures() =
        rawSignaturesToId
            .keys
            .toTypedArray()

    /**
     * getValue throws NoSuchElementException for a position that was never indexed. An id with no
     * media items yields an empty set. toSet returns a copy, so callers cannot change the index.
     */
    override fun findMediaItems(index: Long): Set<MediaItem> =
        mediaItemsById[indexToId.getValue(index)]
            ?.toSet()
            ?: emptySet()
}
