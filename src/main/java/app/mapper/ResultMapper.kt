package app.mapper

import app.jalvito.HalfClosedDoubleRange

object ResultMapper {
    /** the range covers [duration] (seconds): start included, end excluded */
    fun isWithin(range: HalfClosedDoubleRange, duration: Double): Boolean =
        duration >= range.start && duration < range.end
}
