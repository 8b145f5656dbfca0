package app.jalvito

interface AudioSignatureGenerator {
    fun generateSignature(): AudioSample

    fun append(audioData: ByteArray, length: Int, timestamp: Long)
}
