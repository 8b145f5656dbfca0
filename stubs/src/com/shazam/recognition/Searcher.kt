// Stands in for the recognition SDK's native part: the Searcher that finds a query signature among raw
// reference signatures (here with stubserver.Fingerprint).
package com.shazam.recognition

import stubserver.Fingerprint

class Searcher(signatures: List<ByteArray>) {
    private val references = signatures.map { Fingerprint.frames(it) }

    /** [id] is the index of the matching reference; the query starts [offset_seconds] into it */
    class Result(val id: Long, val tskew: Float, val fskew: Float, val offset_seconds: Float)

    fun search(query: ByteArray): Result? =
        Fingerprint.search(Fingerprint.frames(query), references)
            ?.let { Result(it.index.toLong(), 0f, 0f, it.offsetSeconds.toFloat()) }

    fun close() = Unit
}
