package com.obtetec.recognizer.activities

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.MenuItem
import android.widget.PopupMenu
import android.widget.TextView

/**
 * Returns true for the four handled item IDs and false otherwise, so unhandled items pass on.
 */
class MainMenuItemClickListener(private val activity: Main) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (item.itemId) {
            2131296885 -> {
                val dialog = Dialog(activity)
                dialog.setContentView(2131493000)
                val cancelButton = dialog.findViewById<TextView>(2131296750)
                val shareApp = dialog.findViewById<TextView>(2131296751)
                cancelButton.setOnClickListener(DialogDismissClickListener(dialog, 1))
                shareApp.setOnClickListener(MainViewClickListener(activity, 8))
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                // Not cancelable, and sharing leaves it open, so only the cancel button closes it.
                dialog.setCancelable(false)
                dialog.show()
                true
            }
            2131296827 -> {
                activity.startActivity(Intent(activity.applicationContext, Settings::class.java))
                true
            }
            2131296772 -> {
                activity.openPlayStore()
                true
            }
            2131296972 -> {
                // Started without a result request, so no subscriptionCheck result is delivered
                // here.
                val intent = Intent(activity.applicationContext, SubscriptionActivity::class.java)
                activity.startActivity(intent)
                true
            }
            else -> false
        }
    }
}
