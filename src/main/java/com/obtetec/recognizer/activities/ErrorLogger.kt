package com.obtetec.recognizer.activities

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError

// Error callback that logs the request error; both kinds log the same way.
class ErrorLogger(private val kind: Int) : Response.ErrorListener {
    companion object {
        @JvmField
        val ZERO_LOGGER = ErrorLogger(0)
        @JvmField
        val ONE_LOGGER = ErrorLogger(1)
    }
    override fun onErrorResponse(error: VolleyError) {
        when (kind) {
            0 -> Log.d("TAGD", "Error: $error")

            else -> Log.d("TAGD", "Error: $error")

        }
    }
}
