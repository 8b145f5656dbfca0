/*
 * Starts the recognizer's RecognizerThread at most once. It returns null when there is no
 * recognizer and false when the config, access key or url is missing or the thread cannot be
 * created. It returns true when the thread was already running or has just started.
 */
package com.obtetec.recognizer.activities

import worker.RecognizerThread

// Start recognizer inside a synchronized block
class StartRecognitionTask(private val mainActivity: Main) {

    suspend fun run(): Boolean? {
        val recognitionOfAcr = mainActivity.recognizer ?: return null

        // This unlocked check is repeated inside the lock, so two callers cannot both start a
        // thread.
        if (recognitionOfAcr.started) {
            return true
        }

        val config = recognitionOfAcr.config
        synchronized(recognitionOfAcr) {
            if (config == null || config.accessKey == null || recognitionOfAcr.url == null) {
                return false
            }

            if (recognitionOfAcr.started) {
                return true
            }

            val headers: MutableMap<String, String> = HashMap()
            // The dk header is sent only for a non-empty token.
            if (recognitionOfAcr.dkToken != null && "" != recognitionOfAcr.dkToken) {
                headers["dk"] = recognitionOfAcr.dkToken!!
            }

            headers["platform"] = recognitionOfAcr.platform()

            try {
                recognitionOfAcr.thread = RecognizerThread(
                    config.recorderConfig,
                    recognitionOfAcr.url,
                    config, recognitionOfAcr, headers
                )
                recognitionOfAcr.thread
                    ?.start()
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }

            // started is set only after start succeeds, so after a failure a later call can try
            // again.
            recognitionOfAcr.started = true
            return true
        }
    }
}
