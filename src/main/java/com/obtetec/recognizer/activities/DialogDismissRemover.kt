package com.obtetec.recognizer.activities

import android.app.Dialog
import android.content.DialogInterface

// Drops the dialog from the activity's list of open dialogs once it is dismissed.
class DialogDismissRemover(private val activity: SubscriptionActivity, private val dialog: Dialog) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        activity.dialogs.remove(dialog)
    }
}
