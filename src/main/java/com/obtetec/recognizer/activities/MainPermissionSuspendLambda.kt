package com.obtetec.recognizer.activities

import kotlinx.coroutines.CoroutineScope

/** Runs once the microphone permission is granted: one recognition try. */
class MainPermissionSuspendLambda(private val activity: Main) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.startRecognition()
    }
}
