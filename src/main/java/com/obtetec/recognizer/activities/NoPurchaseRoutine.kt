/*
 * Shows a no-purchase toast and clears the stored premium flag after a restore query finds nothing
 * completed.
 */
package com.obtetec.recognizer.activities

import android.widget.Toast

class NoPurchaseRoutine(private val activity: SubscriptionActivity) {
    suspend operator fun invoke() {
        Toast.makeText(activity.applicationContext, "No purchase found", Toast.LENGTH_LONG).show()
        activity.appServices.sharedPreferenceUtils.setPremium(false)
    }
}
