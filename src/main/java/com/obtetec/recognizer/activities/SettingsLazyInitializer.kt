package com.obtetec.recognizer.activities

import android.Manifest
import android.content.Intent
import android.net.Uri
import com.obtetec.recognizer.Helpers.koin.KoinDependencies
import org.koin.android.ext.android.get

/**
 * This is a function object for Settings. Action 0 requests the notification permission, and 1
 * opens this app's system details page. Any other value returns the activity's
 * KoinDependencies.
 */
class SettingsLazyInitializer(private val activity: Settings,private val action : Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (action) {
            0 -> {
                with(activity){
                    requestNotificationPermissionLauncher.launch(
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                }
                // Unit is returned explicitly because every branch must yield a value for the Any?
                // result.
                Unit
            }

            1 -> {
                with(activity){
                    val intent = Intent()
                    intent.action = android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", "com.obtetec.recognizer", null)
                    intent.data = uri
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
                Unit
            }

            else -> {activity.get<KoinDependencies>()}
        }
    }
}
