package app.jalvito

/**
 * Provides the longest and the shortest audio, in ms, that a query signature holds.
 */
interface TimeBounds {
    /**
     * Returns the longest signature length.
     */
    val maxSignatureDurationMs: Long

    /**
     * Returns the shortest signature length.
     */
    val minSignatureDurationMs: Long
}
