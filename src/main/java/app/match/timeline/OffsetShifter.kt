package app.match.timeline

import app.jalvito.MatchResult
import app.jalvito.MatchedMediaItem
import app.jalvito.MediaItem

/**
 * Copies every field of each item except audioStartTimestamp, which moves by offsetMs. For
 * example, 500 plus 250 gives 750.
 */
internal class OffsetShifter : (MatchResult.Match2, Double) -> MatchResult.Match2 {
    override fun invoke(match: MatchResult.Match2, offsetMs: Double): MatchResult.Match2 {
        val shiftedItems: List<MatchedMediaItem> = match.items.map { item: MatchedMediaItem ->
            MatchedMediaItem(
                mediaItem = MediaItem(item),
                speedSkew = item.speedSkew,
                frequencySkew = item.frequencySkew,
                matchOffsetInMs = item.matchOffsetInMs,
                audioStartTimestamp = item.audioStartTimestamp + offsetMs
            )
        }
        // The signature is carried over unchanged.
        return MatchResult.Match2(
            items = shiftedItems,
            signature = match.signature
        )
    }
}
