/*
 * Confirms a restore with a toast, stores premium, shows the premium layout and then the
 * activation dialog, in that order.
 */
package com.obtetec.recognizer.activities

import android.view.View
import android.widget.Toast

class RestoreSuccessRoutine(private val activity: SubscriptionActivity) {
    suspend operator fun invoke() {
        Toast.makeText(activity.applicationContext, "Successfully restored", Toast.LENGTH_LONG).show()
        activity.appServices.sharedPreferenceUtils.setPremium(true)
        activity.binding.premiumLayout.visibility = View.VISIBLE
        activity.showActivationDialog()
    }
}
