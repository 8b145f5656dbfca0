package app.jalvito

/**
 * Provides the start and end time of an audio source.
 */
interface TimeBounds {
    /**
     * Returns the start time of the audio source.
     */
    val startTime: Long

    /**
     * Returns the end time of the audio source.
     */
    val endTime: Long
}
