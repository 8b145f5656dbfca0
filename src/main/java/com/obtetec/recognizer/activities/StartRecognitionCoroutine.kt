package com.obtetec.recognizer.activities

import android.util.Log

suspend fun Main.startRecognitionCoroutine(query: String) {
    // Set before the session is created, because the error branch of RecognitionResultCollector
    // reads main.catalog.
    catalog = B4.p_2.d(B4.p_2.b_4, E4.g_2(11, query), null, 2, null)
    when (val result =
        B4.p_2.b_4.f(catalog, B4.a_2.SAMPLE_RATE_48000, DEFAULT_BUFFER_SIZE)) {
        is B4.s_2.b_2 -> {
            currentSession = result.d() as B4.v_2
            // The inner catch reports the failure. The finally clears tokenJob whether collection
            // ends normally or throws.
            try {
                try {
                    currentSession.recognitionResults().collect(RecognitionResultCollector(this))
                } catch (e: Exception) {
                    Log.e("JalviTo", "Error collecting results", e)
                    showErrorMessage(e.message)
                }
            } finally {
                tokenJob = null
            }
        }
        is B4.s_2.a_2 -> {
            (result.d() as B4.q_2).message?.let { errorMessage ->
                showErrorMessage(errorMessage)
            }
        }
    }
}
