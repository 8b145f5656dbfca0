// Stands in for the recognition SDK's native fingerprint (signature making and searching), shared by the
// SigX / Searcher stand-ins and the stand-in recognition servers.
package stubserver

import java.nio.ByteBuffer
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.pow

object Fingerprint {
    const val FRAME_MS = 100
    private const val BANDS = 32
    private const val SILENT: Byte = 0xFF.toByte()
    private val MAGIC = "SGX1".toByteArray()
    private const val HEADER = 12
    /** a frame whose mean absolute sample is below this is silent */
    private const val SILENCE_LEVEL = 100.0
    /** a match needs this share of the query's sounding frames, and at least MIN_AGREEING of them */
    private const val MATCH_SHARE = 0.6
    private const val MIN_AGREEING = 20

    /** centre frequency of band [index]: 32 bands spaced evenly on a log scale from 100 to 4000 Hz */
    private fun bandHz(index: Int): Double = 100.0 * 40.0.pow(index / (BANDS - 1.0))

    /** 16-bit mono PCM -> signature: a small header (magic "SGX1", sample rate, frame count) and one byte per 100 ms frame (strongest of 32 Goertzel bands 100..4000 Hz; 0xFF for a silent frame) */
    fun signature(pcm: ShortArray, sampleRate: Int): ByteArray {
        require(sampleRate > 0) { "sample rate $sampleRate" }
        val frameLength = sampleRate * FRAME_MS / 1000
        val count = if (frameLength == 0) 0 else pcm.size / frameLength
        val out = ByteBuffer.allocate(HEADER + count).put(MAGIC).putInt(sampleRate).putInt(count)
        val coefficients = DoubleArray(BANDS) { 2 * cos(2 * PI * bandHz(it) / sampleRate) }
        for (frame in 0 until count) {
            out.put(strongestBand(pcm, frame * frameLength, frameLength, coefficients))
        }
        return out.array()
    }

    private fun strongestBand(pcm: ShortArray, start: Int, length: Int, coefficients: DoubleArray): Byte {
        var level = 0.0
        for (i in start until start + length) level += abs(pcm[i].toDouble())
        if (level / length < SILENCE_LEVEL) return SILENT
        var best = 0
        var bestPower = -1.0
        for (band in 0 until BANDS) {
            val c = coefficients[band]
            var s1 = 0.0
            var s2 = 0.0
            for (i in start until start + length) {
                val s = pcm[i] + c * s1 - s2
                s2 = s1
                s1 = s
            }
            val power = s1 * s1 + s2 * s2 - c * s1 * s2
            if (power > bestPower) {
                bestPower = power
                best = band
            }
        }
        return best.toByte()
    }

    /** the frame bytes of a signature (header stripped); throws IllegalArgumentException on a bad header */
    fun frames(signature: ByteArray): ByteArray {
        require(signature.size >= HEADER && signature.copyOfRange(0, 4).contentEquals(MAGIC)) { "not a signature" }
        val buffer = ByteBuffer.wrap(signature)
        val sampleRate = buffer.getInt(4)
        val count = buffer.getInt(8)
        require(sampleRate > 0 && count >= 0 && signature.size == HEADER + count) { "bad signature header" }
        return signature.copyOfRange(HEADER, signature.size)
    }

    class Hit(val index: Int, val offsetSeconds: Double, val agreeing: Int)

    /** best alignment of the query in each reference; the best reference whose agreeing frames reach the threshold, else null */
    fun search(query: ByteArray, references: List<ByteArray>): Hit? {
        val sounding = query.count { it != SILENT }
        if (sounding == 0) return null
        val needed = maxOf(MIN_AGREEING, Math.ceil(sounding * MATCH_SHARE).toInt())
        var best: Hit? = null
        references.forEachIndexed { index, reference ->
            for (shift in -(query.size - 1) until reference.size) {
                var agreeing = 0
                for (i in maxOf(0, -shift) until minOf(query.size, reference.size - shift)) {
                    val frame = query[i]
                    if (frame != SILENT && frame == reference[i + shift]) agreeing++
                }
                if (agreeing >= needed && agreeing > (best?.agreeing ?: 0)) {
                    best = Hit(index, maxOf(0, shift) * FRAME_MS / 1000.0, agreeing)
                }
            }
        }
        return best
    }
}
