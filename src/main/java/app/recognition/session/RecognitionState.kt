package app.recognition.session

import app.jalvito.MatchResult

/**
 * Outcome of one attempt: a final match, or a pause length plus an optional retry value.
 */
sealed class RecognitionState {
    data class FinalResult(val recognitionResult: MatchResult) : RecognitionState()
    data class Intermission(
        val recordingIntermissionMs: Long,
        val retryMs: Long?
    ) : RecognitionState()
}
