package com.obtetec.recognizer.activities

import android.util.Log

// Error callback that logs the request error; both kinds log the same way.
class ErrorLogger(private val kind: Int) : C1.m_2 {
    companion object {
        @JvmField
        val ZERO_LOGGER = ErrorLogger(0)
        @JvmField
        val ONE_LOGGER = ErrorLogger(1)
    }
    override fun b(error: C1.o_2) {
        when (kind) {
            0 -> Log.d("TAGD", "Error: $error")

            else -> Log.d("TAGD", "Error: $error")

        }
    }
}
