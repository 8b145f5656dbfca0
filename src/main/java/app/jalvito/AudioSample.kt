package app.jalvito

import app.timing.Timestamp

/** A query signature: its bytes, the audio length it covers and when that audio started. */
class AudioSample(algorithm: ByteArray, duration: Long, val timestamp: Timestamp) {
    val bytes: ByteArray = algorithm

    val durationMs: Long = duration

    /** how long ago, in ms, the signature's audio started */
    val latency: Long get() = -timestamp.remainingMillis()
}
