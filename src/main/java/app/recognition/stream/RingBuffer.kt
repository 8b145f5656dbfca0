package app.recognition.stream

import java.util.concurrent.atomic.AtomicLong

fun interface ElementFactory<T> {
    fun create(): T
}

/**
 * A fixed ring of reusable slots: a writer reserves [writeIndex], fills [slotAt] that index and
 * calls [publish]; readers wait for published slots.
 */
class RingBuffer<T>(factory: ElementFactory<T>, size: Int) {
    private val slots: List<T> = List(size) { factory.create() }
    private val lock = Object()
    private var published = 0L

    var started = false
    val writeIndex = AtomicLong(0L)
    var generation = 0L

    fun slotAt(index: Long): T = slots[(index % slots.size).toInt()]

    fun publish() = synchronized(lock) {
        published++
        lock.notifyAll()
    }

    @Throws(InterruptedException::class)
    fun awaitPublished(count: Long) = synchronized(lock) {
        while (published < count) lock.wait()
    }
}

/** Reads a ring's slots in order; [position] is the 1-based number of the next slot to read. */
class RingBufferReader<T>(private val ringBuffer: RingBuffer<T>) {
    class Position(val index: Long)

    @Volatile
    var position = Position(1L)
        private set

    fun setPosition(index: Long) {
        position = Position(maxOf(1L, index))
    }

    @Throws(InterruptedException::class)
    fun read(): T {
        val index = position.index
        ringBuffer.awaitPublished(index)
        position = Position(index + 1)
        return ringBuffer.slotAt(index - 1)
    }
}

/** One chunk of PCM bytes: [length] of [data] are used, recorded at [timestamp]. */
class AudioChunk(size: Int) {
    val data = ByteArray(size)
    var length = 0
    var timestamp = 0L
}

interface ArrayCopyOperation {
    fun copyBytes(src: ByteArray, srcPos: Int, dest: ByteArray, destPos: Int, length: Int)
}

interface SignatureProducer {
    fun start(restart: Boolean)

    fun stop()

    fun flush()
}
