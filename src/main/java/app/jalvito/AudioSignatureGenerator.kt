package app.jalvito

/**
 * Turns appended PCM into a signature.
 */
interface AudioSignatureGenerator {
    fun generateSignature(): AudioSample

    fun append(audioData: ByteArray, length: Int, timestamp: Long)
}
