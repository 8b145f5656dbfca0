package com.obtetec.recognizer.activities

import callbacks.ActionCallback

/** After the interstitial of the artist button (kind 0): opens the artist screen. */
class FindedAdCallback(private val activity: Finded, private val kind: Int) : ActionCallback {
    override fun onAction() {
        if (kind == 0) ProviderLambda(activity, 0)()
    }
}
