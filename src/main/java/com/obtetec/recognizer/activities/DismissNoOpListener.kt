/*
 * Supplies an empty dismiss callback for SubscriptionActivity dialogs; the held activity is never
 * read.
 */
package com.obtetec.recognizer.activities

import android.content.DialogInterface

// Dismiss listener that does nothing.
class DismissNoOpListener(private val activity: SubscriptionActivity) :
    DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
    }
}
