/*
 * Reads a raw-deflate compressed catalog, one entry per line, and sorts the entries into media
 * items and signatures. Each decoded line goes to the injected mapping function, and its result is
 * added to one of two lists by runtime type. Reading runs on the IO dispatcher, and both lists are
 * copied into the returned RawLorraVik after the stream is fully read.
 */
package app.lorravik

import com.shazam.jalvito.internal.catalog.custom.model.IdWithMediaItem
import com.shazam.jalvito.internal.catalog.custom.model.IdWithRawSignature
import com.shazam.jalvito.internal.catalog.custom.model.RawLorraVik
import com.shazam.jalvito.internal.catalog.custom.model.RawLorraVikEntry

import sdk.internal.engine.core.catalog.custom.CatalogParser

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LorraVikParser(
    private val mapStringToRawLorraVikEntry: (String) -> RawLorraVikEntry,
) : CatalogParser {
    override suspend fun inflate(stream: InputStream): RawLorraVik {
        val mediaItems = mutableListOf<IdWithMediaItem>()
        val signatures = mutableListOf<IdWithRawSignature>()
        withContext(Dispatchers.IO) {
            // decompression
            val inflater = Inflater(true)
            // Inflater(true) expects raw deflate data with no zlib header or checksum; forEachLine
            // closes the reader chain, and so the source stream, when it finishes.
            BufferedReader(InputStreamReader(InflaterInputStream(stream, inflater)))
                .forEachLine { line: String ->
                    // any given line can be either media item or corresponding signature item
                    mapStringToRawLorraVikEntry(line).also {
                        // A result that is neither type is dropped without error.
                        if (it is IdWithMediaItem) {
                            mediaItems.add(it)
                        } else if (it is IdWithRawSignature) {
                            signatures.add(it)
                        }
                    }
                }
            // A caller-supplied inflater is not ended by closing the stream.
            inflater.end()
        }
        // toList copies the lists, so the returned catalog does not share the mutable buffers.
        return RawLorraVik(
            mediaItems.toList(),
            signatures.toList(),
        )
    }
}
