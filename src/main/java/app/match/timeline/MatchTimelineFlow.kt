/*
 * Turns one match into a timed stream of matches. Starting from the first item's match offset plus
 * the signature latency, it asks TimelineEvents for each next event timestamp, waits until then,
 * and emits the match for that position. This repeats until no later timestamp exists or the
 * coroutine is no longer active. Each emitted match gets its offset set by updateMatchOffset, then
 * its audio start shifted by delayMatchAudioStartTimestamp.
 */
package app.match.timeline

import app.jalvito.MatchResult
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlin.coroutines.coroutineContext

class MatchTimelineFlow(
    private val matchResult: MatchResult.Match,
    private val timelineEvents: TimelineEvents,
    private val updateMatchOffset: (MatchResult.Match, toShiftBy: Double) -> MatchResult.Match,
    private val delayMatchAudioStartTimestamp: (MatchResult.Match, Double) -> MatchResult.Match,
): MatchFlowProvider {
    /**
     * Null when the match has no items or the first item has no offset, in which case play returns
     * an empty flow.
     */
    private val startTimestamp: Double? = matchResult
        .items.firstOrNull()?.matchOffsetInMs?.toDouble()

    private val latency = matchResult.signature.latency

    /**
     * Emits the match for each timeline event as playback reaches it,
     * or nothing when the match has no start offset
     */
    override fun play(): Flow<MatchResult> {
        return if (startTimestamp != null) flow {
            if (!coroutineContext.isActive) return@flow

            var currentTimestamp = timelineEvents.nextTimestamp(
                startMs = startTimestamp + latency
            ) ?: return@flow

            // The first wait is measured from the latency-adjusted start. For example, start 1000,
            // latency 200 and next event 3000 give 1800 ms; toLong drops any fraction.
            var delayBy: Double = currentTimestamp - (startTimestamp + latency)
            delay(timeMillis = delayBy.toLong())

            while(true) {
                val timestamp = currentTimestamp
                val nextMatch: MatchResult.Match = timelineEvents
                    .matchAt(position = timestamp)

                emit(
                    // set the match offset to the event timestamp, then
                    // shift the audio start timestamp by the delay just waited
                    value = delayMatchAudioStartTimestamp(
                        updateMatchOffset(nextMatch, (timestamp - latency)),
                        delayBy
                    )
                )

                if (!coroutineContext.isActive) {
                    return@flow
                }

                // With EventTimeline, only timestamps strictly greater than the current one are
                // returned, so each pass moves forward; null ends the flow.
                currentTimestamp = timelineEvents.nextTimestamp(startMs = timestamp) ?: return@flow

                delayBy = currentTimestamp - timestamp
                delay(timeMillis = delayBy.toLong())
            }
        } else emptyFlow()
    }
}
