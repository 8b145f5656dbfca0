/*
 * Receives the results of the Settings screen's activity-result launchers, and the action code
 * decides how the untyped output is cast. Action 0 expects an ActivityResult. When that result
 * reports a subscription, the consent dialog closes and launchCall is unregistered. Any other
 * action expects the Boolean from a permission request and copies it into the notification switch.
 * On denial it then chooses between a toast, asking again, or sending the user to the app's
 * settings page.
 */
package com.obtetec.recognizer.activities

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.content.ContextCompat

/**
 * Typing the output as Any? lets one class serve both an activity-result contract and a permission
 * contract.
 */
class SettingsActivityResultCallback (private val activity: Settings, private  val action : Int) : ActivityResultCallback<Any?> {

    override fun onActivityResult(output : Any?) {



        when(action){
            0 -> {
                // The cast throws ClassCastException if a launcher registered with action 0
                // delivers anything other than ActivityResult.
                val result = output as ActivityResult
                with(activity){


                    if (result.resultCode == Activity.RESULT_OK) {

                        // getBooleanExtra falls back to false when the key is absent. If the
                        // result carries no intent, though, isSubscribed is null and the !! below
                        // throws NullPointerException.
                        val isSubscribed : Boolean? = result.data?.getBooleanExtra("subscriptionCheck",false)
                        // The consent dialog is dismissed and launchCall.unregister() runs only when the
                        // returned intent reports subscriptionCheck as true.
                        if (isSubscribed!!) {

                            activity.adConsentManager.consentDialog.dismiss()
                            // Once unregistered, launchCall can no longer be launched, so this
                            // check cannot run again from that launcher.
                            launchCall.unregister()
                        }
                    }
                }
            }
            else -> {
                // This cast only holds for a launcher that delivers a Boolean, as a
                // single-permission request does.
                val isgranted = output as Boolean
                with(activity) {
                    // The switch follows the result in both cases, so it always reflects the
                    // latest answer.
                    binding.notificationSwitch.isChecked = isgranted
                    if (isgranted) {
                        Toast.makeText(activity, "Permission granted ", Toast.LENGTH_LONG)
                            .show()

                    } else {

                        Toast.makeText(activity, "Permission Denied", Toast.LENGTH_LONG).show()
                        // After a denial the permission is checked again, and if it is already
                        // granted only a toast follows.
                        if (ContextCompat.checkSelfPermission(
                                activity,
                                Manifest.permission.POST_NOTIFICATIONS
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            Toast.makeText(
                                activity,
                                "Notification Permission Already Granted",
                                Toast.LENGTH_LONG
                            ).show()

                        } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                            // When the system says a rationale should be shown, the dialog's
                            // action simply launches the permission request again.
                            showNotificationPermissionDialog {
                                requestNotificationPermissionLauncher.launch(
                                    Manifest.permission.POST_NOTIFICATIONS
                                )
                            }
                        } else {
                            // Otherwise a new request would not prompt the user, so the dialog's
                            // action opens this app's details page where the permission can be
                            // enabled by hand.
                            showNotificationPermissionDialog {
                                val intent = Intent()
                                intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                val uri = Uri.fromParts("package", "com.obtetec.recognizer", null)
                                intent.data = uri
                                // NEW_TASK starts the settings screen as its own task rather than
                                // stacking it on this one.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
        }



    }

}
