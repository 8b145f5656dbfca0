/*
 * Builds a catalog from the given token, opens a 48 kHz recognition session and streams its
 * results into a RecognitionResultCollector until the flow ends. The session and catalog are
 * stored on Main, where the collector reads them. A session failure only shows its message, and
 * only when it has one.
 */
package com.obtetec.recognizer.activities

import android.util.Log
import app.jalvito.Catalog
import app.jalvito.DeveloperToken
import app.jalvito.DeveloperTokenProvider
import app.jalvito.Outcome
import app.jalvito.AudioSampleRate
import app.recognition.stream.RecognitionSession
import kotlinx.coroutines.CancellationException

suspend fun Main.startRecognitionCoroutine(token: String) {
    // The token provider returns the same token on every request.
    catalog = Catalog(DeveloperTokenProvider { DeveloperToken(token) })
    when (val result =
        RecognitionSession.createSession(catalog, AudioSampleRate.SAMPLE_RATE_48000, DEFAULT_BUFFER_SIZE)) {
        is Outcome.SessionSuccess -> {
            currentSession = result.value
            // The inner catch reports a failure; a cancellation passes on. The finally clears tokenJob whether collection
            // ends normally or throws.
            try {
                try {
                    currentSession.recognitionResults().collect(RecognitionResultCollector(this))
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.e("JalviTo", "Error collecting results", e)
                    showErrorMessage(e.message)
                }
            } finally {
                tokenJob = null
            }
        }
        is Outcome.SessionFailure -> {
            // A failure with a null message shows nothing.
            result.value.message?.let { errorMessage ->
                showErrorMessage(errorMessage)
            }
        }
    }
}
