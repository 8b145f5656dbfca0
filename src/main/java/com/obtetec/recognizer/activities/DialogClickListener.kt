package com.obtetec.recognizer.activities

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AppCompatActivity

// Dialog button listener: mode 0 opens the app's settings page, mode 1 asks
// for the record-audio permission, any other mode dismisses the dialog and
// hides the premium layout.
class DialogClickListener(private val owner: AppCompatActivity, private val mode: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (mode) {
            0 -> {
                val activity = owner as Main
                val packageName = activity.packageName
                val intent = Intent()
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                val uri = Uri.fromParts("package", packageName, null)
                intent.data = uri
                activity.startActivity(intent)
            }
            1 -> {
                val activity = owner as Main
                activity.permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }

            else -> {
                val activity = owner as SubscriptionActivity
                dialog!!.dismiss()
                activity.binding.premiumLayout.visibility = View.GONE
            }

        }
    }
}
