/*
 * A Timestamp fixed at offsetMillis that reports how far it lies ahead of the provider's current
 * time. It turns negative once that time has passed. Equality and hash use only offsetMillis and
 * ignore the provider.
 */
package app.timing

internal class OffsetTimestamp(
    val timeProvider: TimeProvider,
    var offsetMillis: Long
) : Timestamp {

    override fun remainingMillis() =
        offsetMillis - timeProvider.currentTimeMillis()

    override fun toMillis() = offsetMillis

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false

        other as OffsetTimestamp

        if (offsetMillis != other.offsetMillis) return false

        return true
    }

    override fun hashCode(): Int {
        return offsetMillis.hashCode()
    }

    /**
     * toLong truncates toward zero, so an offset of 1.9 adds 1 ms and -1.9 adds -1 ms. The result
     * keeps the same time provider.
     */
    override fun offsetBy(millis: Double): Timestamp =
        OffsetTimestamp(timeProvider, offsetMillis + millis.toLong())
}
