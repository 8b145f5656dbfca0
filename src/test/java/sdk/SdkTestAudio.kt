/*
 * Audio and helpers shared by the sdk tests. Audio is 16-bit PCM at 48 kHz and is fed in
 * 9,600-byte chunks: 4,800 samples, or 100 ms each. firstResult imitates a microphone and waits
 * for the session's first result.
 */
package sdk

import app.jalvito.MatchResult
import app.jalvito.RecognitionSession
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import stubserver.SongCatalog

const val RATE = 48_000
const val CHUNK = 9_600

/**
 * Loaded once when the file is initialised and shared by every test.
 */
val songs = SongCatalog.load()

/** 6 s of a catalog song with some noise */
fun songPcm(index: Int = 0) = SongCatalog.pcm(songs[index], RATE, fromMs = 3_000, lengthMs = 6_000, noise = 0.3)

/**
 * The fixed seed 7 gives the same noise on every run, with values from -6,000 up to 5,999. RATE ×
 * ms stays within Int only up to 44,739 ms.
 */
fun noisePcm(ms: Int) = Random(7).let { r -> ShortArray(RATE * ms / 1000) { r.nextInt(-6_000, 6_000).toShort() } }

/**
 * Each sample becomes two little-endian bytes, so the array is twice the sample count.
 */
fun ShortArray.bytes(): ByteArray =
    ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN).also { it.asShortBuffer().put(this) }.array()

/** feeds [pcm] in chunks, as a microphone would, and returns the first result */
fun RecognitionSession.firstResult(pcm: ShortArray): MatchResult = runBlocking {
    // The collector starts before feeding, and the 100 ms delay gives it time to subscribe so no
    // early result is lost.
    val result = async(Dispatchers.Default) { recognitionResults().first() }
    delay(100)
    // Chunks are counted in bytes; the last chunk may be shorter, so its own size is passed along.
    pcm.bytes().asList().chunked(CHUNK).forEach {
        matchStream(it.toByteArray(), it.size, System.currentTimeMillis())
        delay(2)
    }
    // Fails with a timeout if no result arrives within 60 s.
    withTimeout(60_000) { result.await() }
}
