/*
 * Runs one of three main-screen jobs, chosen by the action code. Action 0 builds or re-shows the
 * rating dialog and stores it in activity.activeDialog. Action 1 is a blocking loop that reads
 * microphone data and feeds it to activity.currentSession while Main.isAudioCapturing stays true,
 * so it must run off the UI thread. Any other code shows a non-cancelable app-update dialog.
 */
package com.obtetec.recognizer.activities

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioRecord
import android.os.Process
import android.util.Log
import android.widget.Button
import android.widget.RatingBar
import android.widget.TextView
import com.obtetec.recognizer.R

class MainBackgroundTask(private val activity: Main, private val action: Int) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                // A Dialog cannot be attached to an activity that is finishing or destroyed, so
                // the job quits before building anything.
                if (activity.isFinishing || activity.isDestroyed) return
                try {
                    val currentDialog = activity.activeDialog
                    // While the stored dialog is visible no second one is built, so repeated runs
                    // leave only one rating dialog on screen.
                    if (currentDialog?.isShowing == true) {
                        activity.activeDialog?.show()
                        return
                    }
                    val dialog = Dialog(activity)
                    dialog.setContentView(R.layout.rate_dialog)
                    dialog.setCancelable(true)
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    val ratingBar = dialog.findViewById<RatingBar>(R.id.ratingBar)
                    val notNowButton = dialog.findViewById<TextView>(R.id.notNow)
                    val submitButton = dialog.findViewById<Button>(R.id.submitButton)
                    // Rating changes go to RatingChangeListener, while "not now" and submit only
                    // dismiss the dialog through DialogDismissClickListener.
                    ratingBar?.onRatingBarChangeListener = RatingChangeListener(activity, dialog, 0)
                    notNowButton?.setOnClickListener(DialogDismissClickListener(dialog, 2))
                    submitButton?.setOnClickListener(DialogDismissClickListener(dialog, 3))
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        dialog.show()
                    }
                    // The dialog is stored even if show was skipped. Its isShowing is then false,
                    // so the next run builds a fresh one.
                    activity.activeDialog = dialog
                } catch (e: Exception) {
                    Log.e("Dialog", "Error showing rating dialog", e)
                    // Clearing the reference after a failure means the next run starts from
                    // scratch rather than reusing a half-built dialog.
                    activity.activeDialog = null
                }
            }
            1 -> {
                // Feeds recorded audio into the recognition session while capturing is on
                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
                    // One buffer is reused for every read, and each read fills at most bufferSize
                    // bytes of it.
                    val audioBuffer = ByteArray(activity.bufferSize)
                    while (Main.isAudioCapturing) {
                        // A missing recorder maps to -1. That value, like a 0-byte read, matches
                        // no branch below, so the loop just repeats.
                        val bytesRead = activity.audioRecord?.read(audioBuffer, 0, activity.bufferSize) ?: -1
                        if (bytesRead > 0) {
                            // Only the first bytesRead bytes are valid, so the count goes along
                            // with the buffer, stamped with wall-clock milliseconds.
                            activity.currentSession.matchStream(
                                audioBuffer,
                                bytesRead,
                                System.currentTimeMillis()
                            )
                        } else if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                            activity.showErrorMessage("Invalid operation during audio recording")
                            // The throw leaves the while loop, and the catch below passes the same
                            // text to showErrorMessage.
                            throw IllegalStateException("Invalid operation during audio recording")
                        } else if (bytesRead == AudioRecord.ERROR_BAD_VALUE) {
                            activity.showErrorMessage("Bad value during audio recording")
                            throw IllegalStateException("Bad value during audio recording")
                        }
                    }
                } catch (e: Exception) {
                    // Exceptions with a null message end the loop without any message being shown.
                    e.message?.let { activity.showErrorMessage(it) }
                }
            }
            else -> {
                // The dialog is not cancelable and its only button opens the store
                // (MainViewClickListener 9), which does not dismiss it.
                val dialog = Dialog(activity)
                dialog.setContentView(R.layout.app_update_dialog)
                val appInfo = dialog.findViewById<TextView>(R.id.appInfo)
                val updateButton = dialog.findViewById<Button>(R.id.updateButton)
                appInfo.setText("Current App Version is : 2.7.9.1")
                updateButton.setOnClickListener(MainViewClickListener(activity, 9))
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setCancelable(false)
                dialog.show()
            }
        }
    }
}
