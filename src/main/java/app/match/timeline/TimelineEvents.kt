package app.match.timeline

import app.jalvito.MatchResult
import kotlinx.coroutines.flow.Flow

/** A match's timed items along the song. */
interface TimelineEvents {
    /** the first range boundary after [startMs], in ms */
    fun nextTimestamp(startMs: Double): Double?

    /** the items that apply at [position] ms */
    fun matchAt(position: Double): MatchResult.Match
}

interface MatchFlowProvider {
    fun play(): Flow<MatchResult>
}
