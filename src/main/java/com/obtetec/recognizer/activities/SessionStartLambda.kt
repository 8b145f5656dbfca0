/*
 * Runs Main's startup in order: fetch a developer token on IO, start recognition with it, register
 * clicks on IO, then fetch a token if spotifyAccessToken is empty.
 */
package com.obtetec.recognizer.activities

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun sessionStart(main: Main) {
    val token = withContext(Dispatchers.IO) {
        fetchDeveloperToken(main)
    }

    // A null or empty token skips only recognition; the later steps still run.
    if (token != null && token.isNotEmpty()) {
        try {
            // Cancel previous job if exists
            main.tokenJob?.cancel()

            // The job is stored so the next call can cancel it before launching another.
            main.tokenJob = main.errorScope.launch {
                main.startRecognitionCoroutine(token)
            }

        } catch (e: Exception) {
            Log.e("JalviTo", "Error configuring session", e)
            e.message?.let(main::showErrorMessage)
        }
    }

    withContext(Dispatchers.IO) {
        main.registerClickCoroutine()
    }

    if (Main.spotifyAccessToken.isEmpty()) {
        main.fetchToken()
    }
}
