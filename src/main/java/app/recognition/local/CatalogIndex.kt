package app.recognition.local

import app.jalvito.MediaItem
import com.shazam.jalvito.internal.catalog.custom.model.RawLorraVik
import com.shazam.jalvito.internal.catalog.custom.model.RawSignature

/** A custom catalog's signatures and, by signature position, their media items. */
interface CatalogIndex {
    fun indexCatalog(fromCatalog: RawLorraVik)

    fun getRawSignatures(): Array<RawSignature>

    fun findMediaItems(index: Long): Set<MediaItem>
}
