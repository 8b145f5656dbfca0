/*
 * Runs one recognition attempt: it waits for an audio signature of at least a requested length,
 * sends it to the recognizer under one tag, and repeats with a longer signature while the response
 * asks for more audio. attempt creates the tag, hands the request loop to runRecognitionLoop, and
 * turns the final outcome plus the last signature into a RecognitionState, which is either a final
 * MatchResult or an intermission. shouldWaitForMoreAudio decides whether the loop goes on. Results
 * and progress are logged only while LogConfig.enabled is set.
 */
package app.recognition.session

import android.util.Log
import app.recognition.Recognizer as RecognitionUseCase
import app.recognition.TagId as SessionTag
import app.recognition.SessionIdFactory as TagIdGenerator
import app.recognition.model.RecognitionFailure
import app.recognition.model.RecognitionResult as RecognitionResponse
import app.logging.LogConfig
import app.signature.SignatureGenerator
import app.jalvito.AudioSample
import app.jalvito.MatchResult
import app.jalvito.Outcome
import app.jalvito.MatchException
import app.jalvito.TimeBounds

/**
 * The two mapping functions turn the recognizer's response or failure into a MatchResult or a
 * MatchException; catalog is read only for maxSignatureDurationMs, the length used when a
 * retryable failure is retried.
 */
class RecognitionSession(
    private val signatureGenerator: SignatureGenerator,
    private val recognitionUseCase: RecognitionUseCase,
    private val mapResponseToMatchResult: (RecognitionResponse, AudioSample) -> MatchResult,
    private val mapRecognitionErrorToJalviToMatchException: (RecognitionFailure) -> MatchException,
    private val tagIdGenerator: TagIdGenerator,
    private val catalog: TimeBounds
) : RetryMatcher {

    override suspend fun attempt(minAudioMs: Long): RecognitionState {
        // One tag per attempt: every request in the loop reuses it, and the next attempt gets a
        // new one.
        val tag = tagIdGenerator.newId()
        val (outcome, audio) = runRecognitionLoop(minAudioMs, tag)
        return when (outcome) {
            is Outcome.SessionFailure -> {
                val result = MatchResult.MatchError(
                    mapRecognitionErrorToJalviToMatchException(outcome.value),
                    audio
                )
                logResult(result)
                RecognitionState.FinalResult(result)
            }

            is Outcome.SessionSuccess -> {
                // A nonzero intermission makes the response non-final, so the caller gets an
                // Intermission instead of a result, and logResult is not called.
                if (outcome.value.recordingIntermissionInSeconds == 0) {
                    val result = mapResponseToMatchResult(outcome.value, audio)
                    logResult(result)
                    RecognitionState.FinalResult(result)
                } else {
                    // Int seconds times a Long literal yields a Long, so 5 becomes 5000 ms without
                    // Int overflow.
                    val retryAfterMillis = outcome.value.recordingIntermissionInSeconds * 1000L
                    if (LogConfig.enabled) {
                        Log.i(
                            "JalviTo",
                            "Recognition paused for ${retryAfterMillis}ms."
                        )
                    }
                    // retryInMilliseconds is nullable and is passed on unchanged.
                    RecognitionState.Intermission(retryAfterMillis, outcome.value.retryInMilliseconds)
                }
            }
        }
    }

    /**
     * Null titles print as empty strings, so titles A and null log as "Match: A,".
     */
    private fun logResult(result: MatchResult) {
        if (LogConfig.enabled) {
            Log.i(
                "JalviTo",
                "Recognition terminated with ${
                    when (result) {
                        is MatchResult.Match -> "Match: ${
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
        var requestedAudioMs = minAudioMs
        if (LogConfig.enabled) {
            Log.i(
                "JalviTo",
                "Waiting for at least ${requestedAudioMs}ms of audio."
            )
        }
        var signature = signatureGenerator.awaitSignature(requestedAudioMs)
        if (LogConfig.enabled) {
            Log.i("JalviTo", "Request with a signature of ${signature.durationMs}ms.")
        }
        var sessionResponse = recognitionUseCase.recognize(signature, tag)
        // Keeps requesting with a longer signature while more audio is wanted.
        while (true) {
            // On success, the next minimum length is retryInMilliseconds, or 0 when it is null. On
            // failure, the pair says whether to retry and at what length.
            val (success, offset) = when (sessionResponse) {
                is Outcome.SessionSuccess -> true to (sessionResponse.value.retryInMilliseconds ?: 0L)
                is Outcome.SessionFailure -> {
                    val error = sessionResponse.value
                    if (LogConfig.enabled) {
                        Log.i(
                            "JalviTo",
                            RequestFailedLog(error).invoke()
                        )
                    }
                    // A retryable failure is retried once with catalog.maxSignatureDurationMs as the minimum
                    // audio length; after that, requestedAudioMs is no longer below maxSignatureDurationMs, so
                    // a further retryable failure ends the loop unless a later success lowers it.
                    if (error.retryable && requestedAudioMs < catalog.maxSignatureDurationMs) {
                        true to catalog.maxSignatureDurationMs
                    } else {
                        false to 0L
                    }
                }
            }
            // Only a continuing round changes the length, and it is simply assigned. For example,
            // a success with retryInMilliseconds 6000 sets it to 6000 even when the previous value
            // was larger.
            if (success) requestedAudioMs = offset
            // A failure reaching here with success true was retryable, so shouldWaitForMoreAudio
            // is true and the retry uses maxSignatureDurationMs. A success continues only when
            // shouldWaitForMoreAudio also agrees.
            if (success && shouldWaitForMoreAudio(sessionResponse)) {
                if (LogConfig.enabled) {
                    Log.i(
                        "JalviTo",
                        "Waiting for at least ${requestedAudioMs}ms of audio."
                    )
                }
                signature = signatureGenerator.awaitSignature(requestedAudioMs)
                if (LogConfig.enabled) {
                    Log.i(
                        "JalviTo",
                        "Request with a signature of ${signature.durationMs}ms."
                    )
                }
                sessionResponse = recognitionUseCase.recognize(signature, tag)
            } else {
                // Returns the response together with the signature it was computed from; attempt
                // passes that signature on as the audio.
                return sessionResponse to signature
            }
        }
    }

    /**
     * A success asks for more audio only with no intermission, a positive retry offset and no
     * matches. For example, an offset of 4000 with one match stops the loop.
     */
    private fun shouldWaitForMoreAudio(outcome: Outcome<RecognitionFailure, RecognitionResponse>) = when (outcome) {
        is Outcome.SessionSuccess -> {
            val result = outcome.value
            val offset = result.retryInMilliseconds
            (result.recordingIntermissionInSeconds == 0
                    && offset != null
                    && offset > 0
                    && result.matches.isEmpty())
        }

        is Outcome.SessionFailure -> outcome.value.retryable
    }
}
