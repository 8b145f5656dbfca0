package app.recognition.session

import android.util.Log
import app.catalog.RecognitionUseCase
import app.catalog.SessionTag
import app.catalog.TagIdGenerator
import app.catalog.model.RecognitionFailure
import app.catalog.model.RecognitionResponse
import app.logging.LogConfig
import app.recognition.SignatureGenerator
import app.jalvito.AudioSample
import app.jalvito.MatchResult
import app.jalvito.Outcome
import app.jalvito.RecognitionError2
import app.jalvito.TimeBounds

class RecognitionSession(
    private val signatureGenerator: SignatureGenerator,
    private val recognitionUseCase: RecognitionUseCase,
    private val mapResponseToMatchResult: (RecognitionResponse, AudioSample) -> MatchResult,
    private val mapRecognitionErrorToJalviToMatchException: (RecognitionFailure) -> RecognitionError2,
    private val tagIdGenerator: TagIdGenerator,
    private val catalog: TimeBounds
) : Recognizer {

    override suspend fun recognize(minAudioMs: Long): RecognitionResult {
        // One tag is drawn per call and shared by every request the loop makes.
        val tag = tagIdGenerator.next()
        val (outcome, audio) = runRecognitionLoop(minAudioMs, tag)
        return when (outcome) {
            is Outcome.SessionFailure -> {
                val result = MatchResult.MatchError(
                    mapRecognitionErrorToJalviToMatchException(outcome.failure),
                    audio
                )
                logResult(result)
                RecognitionResult.Terminated(result)
            }

            is Outcome.SessionSuccess -> {
                // A zero retry delay means the response is final; any other value pauses the
                // session instead of reporting a result.
                if (outcome.result.retryAfterSeconds == 0) {
                    val result = mapResponseToMatchResult(outcome.result, audio)
                    logResult(result)
                    RecognitionResult.Terminated(result)
                } else {
                    // Multiplying by a Long keeps a large delay from overflowing Int, e.g. 3 s
                    // becomes 3000 ms.
                    val retryAfterMillis = outcome.result.retryAfterSeconds * 1000L
                    if (LogConfig.loggerEnabled) {
                        Log.i(
                            "JalviTo",
                            "Recognition paused for ${retryAfterMillis}ms."
                        )
                    }
                    RecognitionResult.Paused(retryAfterMillis, outcome.result.offsetMs)
                }
            }
        }
    }

    private fun logResult(result: MatchResult) {
        if (LogConfig.loggerEnabled) {
            Log.i(
                "JalviTo",
                "Recognition terminated with ${
                    when (result) {
                        is MatchResult.Match2 -> "Match: ${
                            result.items.joinToString(
                                ","
                            ) { it.title ?: "" }
                        }"

                        is MatchResult.NoMatch -> "No Match"
                        is MatchResult.MatchError -> "Error"
                    }
                }."
            )
        }
    }

    private suspend fun runRecognitionLoop(
        minAudioMs: Long,
        tag: SessionTag
    ): Pair<Outcome<RecognitionFailure, RecognitionResponse>, AudioSample> {
        // Despite its name, this holds the minimum audio length in ms asked of the next signature,
        // not a delay.
        var retryAfterMillis = minAudioMs
        if (LogConfig.loggerEnabled) {
            Log.i(
                "JalviTo",
                "Waiting for at least ${retryAfterMillis}ms of audio."
            )
        }
        var signature = signatureGenerator.generate(retryAfterMillis)
        if (LogConfig.loggerEnabled) {
            Log.i("JalviTo", "Request with a signature of ${signature.durationMs}ms.")
        }
        var sessionResponse = recognitionUseCase.recognize(signature, tag)
        // Keeps requesting with a longer signature while more audio is wanted.
        while (true) {
            // A null offset counts as 0, which shouldWaitForMoreAudio rejects, so that response
            // ends the loop.
            val (success, offset) = when (sessionResponse) {
                is Outcome.SessionSuccess -> true to ((sessionResponse as Outcome.SessionSuccess).result.offsetMs ?: 0L)
                is Outcome.SessionFailure -> {
                    val error = (sessionResponse as Outcome.SessionFailure).failure
                    if (LogConfig.loggerEnabled) {
                        Log.i(
                            "JalviTo",
                            RecognitionFailureLogMessage(error).invoke()
                        )
                    }
                    // A retryable failure is retried once with catalog.startTime as the minimum
                    // audio length; after that, retryAfterMillis is no longer below startTime, so
                    // a further retryable failure ends the loop unless a later success lowers it.
                    if (error.retryable && retryAfterMillis < catalog.startTime) {
                        true to catalog.startTime
                    } else {
                        false to 0L
                    }
                }
            }
            // On success, the server's offset becomes the audio length requested next.
            if (success) retryAfterMillis = offset
            if (success && shouldWaitForMoreAudio(sessionResponse)) {
                if (LogConfig.loggerEnabled) {
                    Log.i(
                        "JalviTo",
                        "Waiting for at least ${retryAfterMillis}ms of audio."
                    )
                }
                signature = signatureGenerator.generate(retryAfterMillis)
                if (LogConfig.loggerEnabled) {
                    Log.i(
                        "JalviTo",
                        "Request with a signature of ${signature.durationMs}ms."
                    )
                }
                sessionResponse = recognitionUseCase.recognize(signature, tag)
            } else {
                // The signature returned is always the one whose request produced this outcome.
                return sessionResponse to signature
            }
        }
    }

    /**
     * A success asks for more audio only when no retry delay is set, the offset is positive and no
     * media items came back.
     */
    private fun shouldWaitForMoreAudio(outcome: Outcome<RecognitionFailure, RecognitionResponse>) = when (outcome) {
        is Outcome.SessionSuccess -> {
            val result = outcome.result
            val offset = result.offsetMs
            (result.retryAfterSeconds == 0
                    && offset != null
                    && offset > 0
                    && result.mediaItems.isEmpty())
        }

        is Outcome.SessionFailure -> outcome.failure.retryable
    }
}
