/*
 * Stops recognition and audio capture when Main's flags say they are running, clears those flags,
 * then restores the record button and the listening UI. Any exception is logged and shown as a
 * message instead of propagating.
 */
package com.obtetec.recognizer.activities

import android.media.AudioRecord
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Stops any running recognition and audio capture, then re-enables
 * the record button.
 */
suspend fun Main.stopRecognition() {
    try {
        if (Main.isRecognizing) {
            recognizer?.a()
            // The flag is cleared even when recognizer is null.
            Main.isRecognizing = false
        }
        if (Main.isAudioCapturing) {
            val record = audioRecord
            if (record != null) {
                // Stopping runs on the IO dispatcher. The state check avoids calling stop on a
                // record that is not recording.
                withContext(Dispatchers.IO) {
                    if (record.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
                        record.stop()
                    }
                }
            }
            // The capture flag is cleared even when no AudioRecord exists.
            Main.isAudioCapturing = false
        }
        // The button and UI are restored only if nothing above threw.
        binding.recordButton.isEnabled = true
        setListeningUi(false)
    } catch (e: Exception) {
        Log.e("Recognition", "Error stopping recognition", e)
        showErrorMessage("Error stopping recognition")
    }
}
