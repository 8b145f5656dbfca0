package app.match.timeline

import app.jalvito.MatchResult

/**
 * Builds a [MatchTimelineFlow] for a match from its timeline and offset helpers.
 */
class MatchFlowFactory : (MatchResult.Match) -> MatchTimelineFlow {
    /**
     * Each flow gets its own EventTimeline, built from the same match it plays.
     */
    override fun invoke(match: MatchResult.Match): MatchTimelineFlow = MatchTimelineFlow(
        matchResult = match,
        timelineEvents = EventTimeline(originalMatch = match),
        updateMatchOffset = StartOffsetSetter(),
        delayMatchAudioStartTimestamp = OffsetShifter()
    )

}
