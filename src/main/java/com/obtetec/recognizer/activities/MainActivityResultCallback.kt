/*
 * Handles two kinds of activity result, chosen by the action code. Action 0 receives a Boolean
 * microphone-permission answer and either starts the permission lambda or offers a Settings
 * dialog. Any other code receives an ActivityResult from the subscription screen and acts only on
 * RESULT_OK with a true "subscriptionCheck" extra. onSplashScreenExit is a separate entry point
 * that stores the splash view on the activity before asking it to show the consent form.
 */
package com.obtetec.recognizer.activities

import android.app.Activity
import android.app.AlertDialog
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.splashscreen.SplashScreenViewProvider
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

class MainActivityResultCallback(private val activity: Main, private val action: Int) : ActivityResultCallback<Any?> {

    override fun onActivityResult(value: Any?) {
        when (action) {
            0 -> {
                // Action 0 must be registered for a Boolean result; any other value type fails
                // this cast with ClassCastException.
                val isGranted = value as Boolean
                if (isGranted) {
                    // A granted permission hands off to MainPermissionSuspendLambda on the
                    // activity's own scope instead of starting recognition here.
                    activity.activityScope.launch(block = MainPermissionSuspendLambda(activity))
                } else {
                    // On denial the Settings button goes to DialogClickListener action 0, and
                    // Cancel goes to CancelNegativeListener.
                    AlertDialog.Builder(activity)
                        .setTitle("Permission Denied")
                        .setMessage("Song Finder requires microphone access. Please enable it in settings.")
                        .setPositiveButton("Settings", DialogClickListener(activity, 0))
                        .setNegativeButton("Cancel", CancelNegativeListener(0))
                        .show()
                }
            }
            else -> {
                // Non-zero actions must receive an ActivityResult, not a Boolean.
                val result = value as ActivityResult
                if (result.resultCode == Activity.RESULT_OK) {
                    // If the result carries no Intent, this is null and the !! on the next line
                    // throws NullPointerException.
                    val isSubscribed = result.data?.getBooleanExtra("subscriptionCheck", false)
                    // Both finishing branches of SubscriptionResultLambda send false, so those
                    // returns skip this block.
                    if (isSubscribed!!) {
                        // Only a true flag runs the follow-up: the subscription lambda, dismissing
                        // the consent dialog, then launchCall.unregister().
                        activity.lifecycleScope.launch { activity.checkSplashLaunch() }
                        activity.adConsentManager.consentDialog.dismiss()
                        activity.launchCall.unregister()
                        println("registerForActivityResult isSubscribed done")
                    }
                }
            }
        }
    }

    /**
     * The splash view becomes adLifecycleOwner before the consent form is shown; if that fails,
     * the error is logged and the splash view is removed.
     */
    fun onSplashScreenExit(splashScreenView: SplashScreenViewProvider) {
        // adLifecycleOwner is assigned before the call, so it stays set even when showConsentForm
        // throws.
        activity.adLifecycleOwner = splashScreenView
        try {
            activity.showConsentForm(splashScreenView)
        } catch (e: Exception) {
            Log.e("SplashScreen", "Error during splash screen exit", e)
            splashScreenView.remove()
        }
    }
}
