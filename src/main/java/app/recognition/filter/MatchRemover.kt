/*
 * Drops matched items whose frequency skew falls outside their allowed ranges; when none survive,
 * the injected removeMatchedMediaItems function decides the result, otherwise a new match keeps
 * the survivors and the signature.
 */
package app.recognition.filter

import app.frequency.isFrequencySkewInRange
import app.jalvito.MatchResult

class MatchRemover(
    private val removeMatchedMediaItems: ((MatchResult.Match) -> MatchResult.Match)
) : ((MatchResult.Match) -> MatchResult.Match) {
    override fun invoke(match: MatchResult.Match): MatchResult.Match {
        var result = match
        // A match with no items skips filtering and is returned unchanged.
        if (result.items.isNotEmpty()) {
            val itemsInRange = result.items.filterTo(ArrayList()) { item ->
                val allowedRanges = item.frequencySkewRanges
                val matchFrequencySkew = item.frequencySkew
                // An item is kept when it has no skew, lists no ranges, or fits any one range; for
                // example, two kept items out of three yield a two-item match.
                matchFrequencySkew == null ||
                    allowedRanges.isEmpty() ||
                    allowedRanges.any { isFrequencySkewInRange(it, matchFrequencySkew) }
            }

            result = if (itemsInRange.isEmpty()) {
                removeMatchedMediaItems(result)
            } else {
                MatchResult.Match(
                    items = itemsInRange,
                    signature = result.signature
                )
            }
        }
        return result
    }
}
