/*
 * Returns a copy of a match in which each item's audioStartTimestamp is increased by the given
 * milliseconds, while skews, match offset and signature stay unchanged. MatchTimelineFlow uses it
 * to add the wait that came before each emission.
 */
package app.match.timeline

import app.jalvito.MatchResult
import app.jalvito.MatchedMediaItem
import app.jalvito.MediaItem

internal class OffsetShifter : (MatchResult.Match, Double) -> MatchResult.Match {
    override fun invoke(match: MatchResult.Match, offsetMs: Double): MatchResult.Match {
        val shiftedItems: List<MatchedMediaItem> = match.items.map { item: MatchedMediaItem ->
            MatchedMediaItem(
                mediaItem = MediaItem(item),
                speedSkew = item.speedSkew,
                frequencySkew = item.frequencySkew,
                matchOffsetInMs = item.matchOffsetInMs,
                audioStartTimestamp = item.audioStartTimestamp + offsetMs
            )
        }
        return MatchResult.Match(
            items = shiftedItems,
            signature = match.signature
        )
    }
}
