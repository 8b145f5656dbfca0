/*
 * Reads a custom catalog stream into a RawLorraVik, suspending while it parses.
 */
package sdk.internal.engine.core.catalog.custom

import com.shazam.jalvito.internal.catalog.custom.model.RawLorraVik
import java.io.InputStream

interface CatalogParser {
    suspend fun inflate(stream: InputStream): RawLorraVik
}
