package app.recognition.session

import app.jalvito.MatchResult

/** One recognition attempt over at least [minAudioMs] of audio: a final result or a pause. */
interface RetryMatcher {
    suspend fun attempt(minAudioMs: Long): RecognitionState
}

interface StreamingSessionMatcher {
    suspend fun nextMatch(): MatchResult
}
