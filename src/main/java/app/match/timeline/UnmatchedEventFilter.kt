package app.match.timeline

import app.mapper.ResultMapper
import app.jalvito.MatchResult
import app.jalvito.MatchedMediaItem

/**
 * [UnmatchedEventFilter] is a helper to remove items that don't belong to this match result
 */
class UnmatchedEventFilter(
    private val removeMatchedMediaItems: (MatchResult.Match) -> MatchResult.Match
) : (MatchResult.Match) -> MatchResult.Match {

    override fun invoke(match: MatchResult.Match): MatchResult.Match {
        // An empty match is returned as is, so removeMatchedMediaItems never receives it.
        if (match.items.isEmpty()) return match
        val applicableItems: MutableList<MatchedMediaItem> = mutableListOf()
        match.items.forEach { item: MatchedMediaItem ->
            val timeRanges = item.timeRanges
            val startOffsetMs = item.matchOffsetInMs

            // Items without time ranges or without a match offset are kept as they are
            if (timeRanges.isEmpty() || startOffsetMs == null) {
                applicableItems.add(element = item)
                return@forEach
            }

            for (range in timeRanges) {
                // Latency is added before the conversion. For example, an offset of 1500 plus a
                // latency of 500 gives 2.0 seconds for the range check.
                val matchStartSeconds: Double = (startOffsetMs.toDouble() + match.signature.latency).let {
                    // Positive offsets are converted from milliseconds to seconds
                    if (it > 0) it / 1000 else it
                }
                if (ResultMapper.isWithin(range = range, duration = matchStartSeconds)) {
                    applicableItems.add(element = item)
                    // Moves on to the next item, so an item is added at most once even when
                    // several ranges cover the position.
                    return@forEach
                }
            }
        }

        // When no item applies, the match is handed to removeMatchedMediaItems
        return if (applicableItems.isEmpty()) {
            removeMatchedMediaItems(match)
        } else {
            MatchResult.Match(
                items = applicableItems,
                signature = match.signature
            )
        }
    }
}
