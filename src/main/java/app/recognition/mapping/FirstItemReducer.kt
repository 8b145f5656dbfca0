/*
 * Reduces a match to one item: the first item's skews, offset and start timestamp are kept, its
 * metadata is emptied, and the signature is carried over.
 */
package app.recognition.mapping

import app.jalvito.MatchResult
import app.jalvito.MatchedMediaItem
import app.jalvito.MediaItem

class FirstItemReducer : (MatchResult.Match) -> MatchResult.Match {
    override fun invoke(original: MatchResult.Match): MatchResult.Match {
        // first() throws when items is empty, so the match must hold at least one item.
        val originItemMap = original.items.first()

        val mediaItem = MediaItem(emptyMap<String, Any>())

        return MatchResult.Match(
            items = listOf(
                MatchedMediaItem(
                    mediaItem,
                    originItemMap.speedSkew,
                    originItemMap.frequencySkew,
                    originItemMap.matchOffsetInMs,
                    originItemMap.audioStartTimestamp
                )
            ),
            signature = original.signature
        )
    }
}
