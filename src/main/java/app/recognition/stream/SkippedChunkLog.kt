/*
 * Lazily builds the log line for a chunk skipped once the signature duration hit its limit.
 */
package app.recognition.stream

class SkippedChunkLog(private val chunk: AudioChunk) : (() -> String) {
    override fun invoke(): String {
        return "Signature Duration reached. Skipped AudioChunk with timestamp:${chunk.timestamp}"
    }
}
