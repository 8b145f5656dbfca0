package app.timing

/**
 * A point in time on a [TimeProvider]'s clock.
 */
interface Timestamp {
    fun remainingMillis(): Long

    fun offsetBy(millis: Double): Timestamp

    fun toMillis(): Long

    operator fun plus(millis: Double): Timestamp = offsetBy(millis)
}
