package com.obtetec.recognizer.activities

import callbacks.ActionCallback

/** After the interstitial of manage (0) or close (1): sends the result back and closes the screen. */
class SubscriptionAdCallback(private val activity: SubscriptionActivity, private val kind: Int) : ActionCallback {
    override fun onAction() {
        SubscriptionResultLambda(activity, kind)()
    }
}
