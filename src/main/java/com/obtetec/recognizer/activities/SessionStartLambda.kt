package com.obtetec.recognizer.activities

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun sessionStart(w: Main) {
    val shop = withContext(Dispatchers.IO) {
        mainStart(w)
    }

    // A null or empty token skips recognition. Click registration and the query check still run.
    if (shop != null && shop.isNotEmpty()) {
        try {
            // Cancel previous job if exists
            w.tokenJob?.cancel()

            w.tokenJob = w.errorScope.launch {
                w.startRecognitionCoroutine(shop)
            }

        } catch (e: Exception) {
            Log.e("JalviTo", "Error configuring session", e)
            e.message?.let(w::showErrorMessage)
        }
    }

    withContext(Dispatchers.IO) {
        w.registerClickCoroutine()
    }

    if (Main.spotifyAccessToken.isEmpty()) {
        w.fetchToken()
    }
}
