package app.frequency

import app.jalvito.HalfClosedDoubleRange

/** the skew lies in the range: start included, end excluded */
fun isFrequencySkewInRange(range: HalfClosedDoubleRange, frequencySkew: Float): Boolean =
    frequencySkew >= range.start && frequencySkew < range.end
