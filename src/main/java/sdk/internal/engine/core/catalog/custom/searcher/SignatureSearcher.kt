package sdk.internal.engine.core.catalog.custom.searcher

import com.shazam.jalvito.internal.catalog.custom.model.RawSignature
import com.shazam.recognition.Searcher

/** Searches query signatures among a custom catalog's [rawSignatures] with the native Searcher. */
class SignatureSearcher(rawSignatures: Array<RawSignature>) {
    private val searcher = Searcher(rawSignatures.map { it.bytes })

    fun search(query: RawSignature): Searcher.Result? = searcher.search(query.bytes)

    fun close() = searcher.close()
}
