package app.jalvito

/**
 * Provides the start and end time of an audio source.
 */
interface TimeBounds {
    /**
     * Returns the start time of the audio source.
     */
    fun getStartTime(): Long

    /**
     * Returns the end time of the audio source.
     */
    fun getEndTime(): Long
}
