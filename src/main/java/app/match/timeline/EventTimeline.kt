package app.match.timeline

import app.mapper.ResultMapper
import app.jalvito.MatchResult
import app.jalvito.MatchedMediaItem
import app.jalvito.HalfClosedDoubleRange as TimeRange

/**
 * Timed items appear only while one of their ranges covers the position. Untimed items appear in
 * every match.
 */
class EventTimeline(private val originalMatch: MatchResult.Match) : TimelineEvents {
    /**
     * Sets, so a boundary shared by several ranges is kept as one timestamp.
     */
    private val startTimes: MutableSet<Double> = mutableSetOf()
    private val endTimes: MutableSet<Double> = mutableSetOf()
    private val timedEvents: MutableList<MatchedMediaItem> = mutableListOf()
    private val untimedEvents: MutableList<MatchedMediaItem> = mutableListOf()

    init {
        // Iterate through all so we can collate the timed and untimed events
        originalMatch.items.forEach { item: MatchedMediaItem ->
            if (item.timeRanges.isEmpty()) {
                // if there are no timeranges, we put this in untimed list
                untimedEvents.add(element = item)
            } else {
                timedEvents.add(element = item)
                item.timeRanges.forEach { range: TimeRange ->
                    startTimes.add(toMillis(seconds = range.start))
                    endTimes.add(toMillis(seconds = range.end))
                }
            }
        }
    }

    /**
     * Returns the earliest start or end boundary strictly after startMs, or null when none
     * remains. Strictness lets callers pass the last boundary and move on.
     */
    override fun nextTimestamp(startMs: Double): Double? {
        var next: Double? = null
        // The labelled run stops the scan at the first boundary found.
        run breakme@{
            (startTimes + endTimes).sorted().forEach {
                if (it > startMs) {
                    next = it
                    return@breakme
                }
            }
        }
        return next
    }

    // Collects the timed events applicable at the given position,
    // followed by all untimed events, as a Match object
    override fun matchAt(position: Double): MatchResult.Match {
        val applicableEvents: MutableList<MatchedMediaItem> = mutableListOf()
        // Positive positions are converted from milliseconds to seconds
        // before they are compared against the time ranges
        val duration = if (position > 0) position / 1000 else position

        timedEvents.forEach { item: MatchedMediaItem ->
            if (item.timeRanges.any { range: TimeRange ->
                    ResultMapper.isWithin(range = range, duration = duration)
                }
            ) {
                applicableEvents.add(element = item)
            }
        }

        // Untimed events always follow the timed ones.
        return MatchResult.Match(
            items = applicableEvents + untimedEvents,
            signature = originalMatch.signature
        )
    }

    /**
     * Converts a [Double] indicating the seconds into milliseconds
     *
     * @param seconds the seconds to convert to milliseconds
     * @return offset in milliseconds
     */
    private fun toMillis(seconds: Double): Double = seconds * 1000
}
