/*
 * Returns a copy of a match in which every item's matchOffsetInMs is replaced by one shared value,
 * narrowed from Double to Float. Skews, audio start timestamp and signature stay as they were.
 */
package app.match.timeline

import app.jalvito.MatchResult
import app.jalvito.MatchedMediaItem
import app.jalvito.MediaItem

/**
 * Sets a given time offset on an object representing a [MatchResult]
 */
internal class StartOffsetSetter : (MatchResult.Match, Double) -> MatchResult.Match {
    override fun invoke(match: MatchResult.Match, offsetMs: Double): MatchResult.Match {
        // A match with no items yields a match with an empty item list.
        val shiftedItems: List<MatchedMediaItem> = match.items.map { item: MatchedMediaItem ->
            MatchedMediaItem(
                mediaItem = MediaItem(item),
                speedSkew = item.speedSkew,
                frequencySkew = item.frequencySkew,
                matchOffsetInMs = offsetMs.toFloat(),
                audioStartTimestamp = item.audioStartTimestamp
            )
        }
        return MatchResult.Match(
            items = shiftedItems,
            signature = match.signature
        )
    }
}
