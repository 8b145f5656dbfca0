/*
 * Cancels Main's coroutine work in order: cancels ioScope, cancels and waits for tokenJob, then
 * cancels and waits for errorScope's job; any exception is logged.
 */
package com.obtetec.recognizer.activities

import android.util.Log
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.job
import kotlinx.coroutines.withTimeout

class CancelCoroutinesTask(private val mainActivity: Main) {
    suspend fun run() {
        try {
            mainActivity.ioScope.cancel()
            mainActivity.tokenJob?.cancelAndJoin()
            // The wait on errorScope is capped at 2000 ms; a timeout ends in the catch below.
            withTimeout(2000) {
                mainActivity.errorScope.coroutineContext.job.cancelAndJoin()
            }
        } catch (e: Exception) {
            Log.e("Main", "Error cancelling coroutines", e)
        }
    }
}
