/*
 * Click listener for the main screen's buttons, with the action code choosing the behaviour. It
 * covers exiting, backgrounding, starting or stopping recognition, hiding the intro layouts,
 * opening history or settings, sharing, and opening the store.
 */
package com.obtetec.recognizer.activities

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Toast
import kotlinx.coroutines.launch
import com.obtetec.recognizer.R
import kotlin.system.exitProcess

class MainViewClickListener(private val activity: Main, private val action: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (action) {
            0 -> {
                // All activities in the task are finished first, then exitProcess(0) ends the
                // process so nothing stays running.
                activity.finishAffinity()
                exitProcess(0)
            }
            1 -> {
                // With false, the task moves back only when this activity is the root of its task.
                activity.moveTaskToBack(false)
            }
            2 -> {
                // Recognition starts only with a connection, otherwise a toast is shown and
                // nothing else happens.
                val hasInternet = activity.appComponent.internetManager.isInternetConnected()
                if (hasInternet) {
                    activity.checkPermissionAndStart()
                } else {
                    Toast.makeText(activity, "No Internet Connection", Toast.LENGTH_LONG).show()
                }
            }
            3 -> {
                activity.binding.firstLayout.startAnimation(
                    AnimationUtils.loadAnimation(activity.applicationContext, R.anim.anim_fade_out)
                )
                // Visibility is set to GONE at once, right after the fade animation starts.
                activity.binding.firstLayout.visibility = View.GONE
            }
            4 -> {
                activity.startActivity(Intent(activity, Settings::class.java))
            }
            5 -> {
                // stopRecognition suspends, so it runs in activityScope instead of on the click
                // directly.
                activity.activityScope.launch { activity.stopRecognition() }
            }
            6 -> {
                activity.startActivity(Intent(activity.applicationContext, FindedHistory::class.java))
            }
            7 -> {
                activity.binding.secondLayout.startAnimation(
                    AnimationUtils.loadAnimation(activity.applicationContext, R.anim.slide_out_bottom)
                )
                activity.binding.secondLayout.visibility = View.GONE
                // After the second layout is dismissed, recognition is requested straight away
                // without the internet check that action 2 makes.
                activity.checkPermissionAndStart()
            }
            8 -> {
                val appLink: Uri = Uri.parse("https://music-app.example")
                val message = "Hey, try this app to Recognize and find songs:\n$appLink"
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TEXT, message)
                activity.startActivity(Intent.createChooser(shareIntent, "Share"))
            }
            else -> {
                // Action 9, used by the update dialog's button, and any other unlisted code end
                // here.
                activity.openPlayStore()
            }
        }
    }
}
