package app.jalvito

/**
 * Represents the expected sample rate of the audio provided for matching.
 */
enum class AudioSampleRate(val sampleRate: Int) {
    /**
     * Represents a sample rate of 48khz/48000hz.
     */
    SAMPLE_RATE_48000(48_000),

    /**
     * Represents a sample rate of 44.1khz/44100hz.
     */
    SAMPLE_RATE_44100(44_100),

    /**
     * Represents a sample rate of 32khz/32000hz.
     */
    SAMPLE_RATE_32000(32_000),

    /**
     * Represents a sample rate of 16khz/16000hz.
     */
    SAMPLE_RATE_16000(16_000)
}
