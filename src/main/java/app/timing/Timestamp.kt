package app.timing

interface Timestamp {
    fun remainingMillis(): Long

    fun offsetBy(millis: Double): Timestamp

    fun toMillis(): Long

    operator fun plus(millis: Double): Timestamp = offsetBy(millis)
}
