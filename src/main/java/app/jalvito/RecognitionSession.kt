package app.jalvito

import kotlinx.coroutines.flow.Flow

/**
 * A streaming recognition session over [catalog]: audio goes in through [matchStream], results come
 * out of [recognitionResults].
 */
interface RecognitionSession {
    val catalog: TimeBounds

    /** [length] bytes of 16-bit mono PCM from [audioData], recorded at [streamTime] (ms, System.currentTimeMillis clock) */
    fun matchStream(audioData: ByteArray, length: Int, streamTime: Long)

    fun recognitionResults(): Flow<MatchResult>
}
