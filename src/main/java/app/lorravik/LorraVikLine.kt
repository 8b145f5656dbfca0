package app.lorravik

import app.jalvito.MediaItem
import com.shazam.jalvito.internal.catalog.custom.model.Id
import com.shazam.jalvito.internal.catalog.custom.model.IdWithMediaItem
import com.shazam.jalvito.internal.catalog.custom.model.IdWithRawSignature
import com.shazam.jalvito.internal.catalog.custom.model.RawLorraVikEntry
import com.shazam.jalvito.internal.catalog.custom.model.RawSignature
import java.util.Base64

/**
 * One line of a custom catalog, fields separated by tabs:
 * `M <id> <title> <artist>` a media item, `S <id> <signature in base64>` a signature of it.
 */
object LorraVikLine : (String) -> RawLorraVikEntry {
    override fun invoke(line: String): RawLorraVikEntry {
        val fields = line.split('\t')
        return when {
            fields.size == 4 && fields[0] == "M" ->
                IdWithMediaItem(Id(fields[1]), MediaItem.build(shazamId = fields[1], title = fields[2], artist = fields[3]))
            fields.size == 3 && fields[0] == "S" ->
                IdWithRawSignature(Id(fields[1]), RawSignature(Base64.getDecoder().decode(fields[2])))
            else -> throw IllegalArgumentException("not a catalog line: $line")
        }
    }
}
