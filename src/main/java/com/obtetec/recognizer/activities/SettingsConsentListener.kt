package com.obtetec.recognizer.activities

import android.content.Intent
import listeners.ActionListener

/**
 * The consent update's listener on Settings: the subscribe button of the consent-denied dialog
 * opens the subscription screen through launchCall, whose result SettingsActivityResultCallback
 * reads; the end of the flow needs nothing more.
 */
class SettingsConsentListener(private val activity: Settings) : ActionListener {
    override fun onActionTaken() {
    }

    override fun onSubsBtnClicked() {
        activity.launchCall.launch(Intent(activity, SubscriptionActivity::class.java))
    }
}
