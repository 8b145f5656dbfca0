package app.jalvito

/**
 * Represents a range of double values defined by a lower and an upper bound.
 *
 * @param lowerBound The lower bound of the range.
 * @param upperBound The upper bound of the range.
 */
data class HalfClosedDoubleRange(
    private val lowerBound: Double,
    private val upperBound: Double
) {
    /**
     * Returns the lower bound of the range.
     */
    val start get() = lowerBound
    /**
     * Returns the upper bound of the range.
     */
    val end get() = upperBound
}
