/*
 * Tests the timeline flow factory and two match filters on hand-built matches. Each item has a
 * title, an optional single range under a given key, an optional frequency skew, a 500 ms match
 * offset and the current time as its audio start. Each filter is given a lambda whose result it
 * must return when no item survives.
 */
package sdk

import app.DefaultTimeProvider
import app.jalvito.AudioSample
import app.jalvito.MatchResult
import app.jalvito.MatchedMediaItem
import app.jalvito.MediaItem
import app.match.timeline.MatchFlowFactory
import app.match.timeline.UnmatchedEventFilter
import app.recognition.filter.MatchRemover
import app.timing.OffsetTimestamp
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class TimelineAndFiltersTest {
    private val now = OffsetTimestamp(DefaultTimeProvider, System.currentTimeMillis())

    /**
     * A range requires a key; key!! throws if a range comes without one. The range is wrapped in a
     * list, so the key holds a list containing one range.
     */
    private fun item(title: String, key: String? = null, range: List<Double>? = null, frequencySkew: Float? = null) =
        MatchedMediaItem(
            MediaItem(listOfNotNull(MediaItem.TITLE to title, range?.let { key!! to listOf(it) }).toMap()),
            frequencySkew = frequencySkew,
            matchOffsetInMs = 500f,
            audioStartTimestamp = now,
        )

    /**
     * The audio sample is empty because only the items matter to these tests.
     */
    private fun match(vararg items: MatchedMediaItem) = MatchResult.Match(items.toList(), AudioSample(ByteArray(0), 0, now))

    /**
     * The cast throws if the result is not a Match.
     */
    private fun MatchResult.titles() = (this as MatchResult.Match).items.map { it.title }

    @Test
    fun timelineEmitsTheItemsOfEachRangeAsPlaybackReachesIt() = runBlocking {
        val emitted = MatchFlowFactory()(
            match(item("one", MediaItem.TIME_RANGES, listOf(1.0, 2.0)), item("two", MediaItem.TIME_RANGES, listOf(2.0, 3.0)), item("always"))
        ).play().toList()
        // The items with ranges [1, 2] and [2, 3] appear one after the other, while the untimed
        // "always" item is in every emission, including the last one.
        assertEquals(listOf(listOf("one", "always"), listOf("two", "always"), listOf("always")), emitted.map { it.titles() })
    }

    @Test
    fun unmatchedEventFilterKeepsItemsWhoseRangeCoversTheOffset() {
        val reduced = match(item("reduced"))
        val filter = UnmatchedEventFilter { reduced }
        val covered = item("covered", MediaItem.TIME_RANGES, listOf(0.0, 1.0))
        val later = item("later", MediaItem.TIME_RANGES, listOf(5.0, 6.0))
        // The 500 ms offset, taken as 0.5 s, lies in [0.0, 1.0] but not in [5.0, 6.0]. Items with
        // no range are always kept.
        assertEquals(listOf("covered", "untimed"), filter(match(covered, later, item("untimed"))).titles())
        // When no item survives, the filter returns the lambda's result itself.
        assertEquals(reduced, filter(match(later)))
    }

    @Test
    fun matchRemoverKeepsItemsWhoseFrequencySkewIsInRange() {
        val reduced = match(item("reduced"))
        val remover = MatchRemover { reduced }
        val inRange = item("in", MediaItem.FREQUENCY_SKEW_RANGES, listOf(-0.1, 0.1), 0.05f)
        val outOfRange = item("out", MediaItem.FREQUENCY_SKEW_RANGES, listOf(-0.1, 0.1), 0.5f)
        // A skew of 0.05 lies in [-0.1, 0.1] and 0.5 does not. "free" has no range, so it is kept
        // despite its skew of 0.5.
        assertEquals(listOf("in", "free"), remover(match(inRange, outOfRange, item("free", frequencySkew = 0.5f))).titles())
        assertEquals(reduced, remover(match(outOfRange)))
    }
}
