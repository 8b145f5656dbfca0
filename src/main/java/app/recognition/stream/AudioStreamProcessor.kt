/*
 * Feeds ring-buffer audio chunks into a signature generator from one background worker. start
 * submits a loop that positions the reader, then appends each chunk while the generator's duration
 * allows and logs the rest as skipped. The running flag is shared with stop, which clears it,
 * zeroes the generator's start timestamp and duration, resets it and shuts the executor down.
 * flush only resets the generator and leaves the loop running.
 */
package app.recognition.stream

import android.util.Log
import app.jalvito.TimeBounds
import app.signature.SignatureGenerator
import app.logging.LogConfig
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean

class AudioStreamProcessor(
    private var executorService: ExecutorService,
    private val signatureGenerator: SignatureGenerator,
    private val ringBufferReader: RingBufferReader<AudioChunk>,
    private val catalog: TimeBounds
) : SignatureProducer {
    private val lock = Any()
    private val running = AtomicBoolean(false)

    override fun start(restart: Boolean) {
        if (running.get()) return
        running.set(true)
        // stop shuts the executor down, so a start after it runs on a new one.
        if (executorService.isShutdown) executorService = Executors.newSingleThreadExecutor()
        executorService.submit(Runnable {
            synchronized(lock) {
                if (restart) {
                    // A restart moves the reader back one slot from its current index; a fresh
                    // start rewinds to position 1.
                    ringBufferReader.setPosition(ringBufferReader.position.index - 1)
                } else {
                    ringBufferReader.setPosition(1L)
                }
                while (!Thread.interrupted() && running.get()) {
                    try {
                        val chunk = ringBufferReader.read()
                        // Checked again after the blocking read, so a chunk that arrives after
                        // stop is not appended.
                        if (running.get()) {
                            // Only append while the signature duration is within the catalog's limit
                            if (signatureGenerator.durationFlow.value <= catalog.maxSignatureDurationMs) {
                                signatureGenerator.append(chunk.data, chunk.length, chunk.timestamp)
                            } else {
                                val skippedLog = SkippedChunkLog(chunk)
                                if (LogConfig.enabled) Log.i("JalviTo", skippedLog())
                            }
                        }
                    } catch (_: InterruptedException) {
                        if (LogConfig.enabled) Log.i("JalviTo", "JalviTo Core component interrupted while processing audio.")
                        // shutdownNow interrupts this thread; breaking ends the worker and
                        // releases the lock.
                        break
                    }
                }
            }
        })
    }

    override fun stop() {
        synchronized(signatureGenerator) {
            running.set(false)
            synchronized(signatureGenerator) {
                signatureGenerator.startTimestamp = 0L
                signatureGenerator.durationFlow.tryEmit(0L)
            }
            signatureGenerator.reset()
            executorService.shutdownNow()
        }
    }

    override fun flush() { synchronized(signatureGenerator) { signatureGenerator.reset() } }
}
