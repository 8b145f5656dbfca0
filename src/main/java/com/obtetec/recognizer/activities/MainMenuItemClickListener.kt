/*
 * Handles the main screen's popup menu. Share opens a local dialog, while settings, rate and
 * premium start other screens or the store.
 */
package com.obtetec.recognizer.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MenuItem
import android.widget.PopupMenu
import android.widget.TextView
import com.obtetec.recognizer.R

class MainMenuItemClickListener(private val activity: Main) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Returning true marks the four known items as handled; other ids return false so the menu
        // treats them as not consumed.
        return when (item.itemId) {
            R.id.shareMenu -> {
                val dialog = Dialog(activity)
                dialog.setContentView(R.layout.share_app_dialog)
                val cancelButton = dialog.findViewById<TextView>(R.id.cancelButton)
                val shareApp = dialog.findViewById<TextView>(R.id.shareApp)
                // The dialog cannot be cancelled by back or outside touch, so this button's
                // dismiss is the way out. The share button opens a chooser but leaves the dialog
                // open.
                cancelButton.setOnClickListener(DialogDismissClickListener(dialog, 1))
                shareApp.setOnClickListener(MainViewClickListener(activity, 8))
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.setCancelable(false)
                dialog.show()
                true
            }
            R.id.settings -> {
                activity.startActivity(Intent(activity.applicationContext, Settings::class.java))
                true
            }
            R.id.rateApp -> {
                activity.openPlayStore()
                true
            }
            R.id.premium -> {
                val intent = Intent(activity.applicationContext, SubscriptionActivity::class.java)
                activity.startActivity(intent)
                true
            }
            else -> false
        }
    }
}
