package com.obtetec.recognizer.activities

import android.content.DialogInterface
import android.view.View

// Hides the premium layout when the dialog is cancelled.
class CancelHideListener(private val activity: SubscriptionActivity) :
    DialogInterface.OnCancelListener {
    override fun onCancel(di: DialogInterface?) {
        activity.binding.premiumLayout.visibility = View.GONE
    }
}
