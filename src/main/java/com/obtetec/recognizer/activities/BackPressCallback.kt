package com.obtetec.recognizer.activities

import androidx.activity.OnBackPressedCallback

/**
 * Back on the subscription screen does nothing: the screen closes through its close button, which
 * goes through the interstitial.
 */
class BackPressCallback(enabled: Boolean) : OnBackPressedCallback(enabled) {
    override fun handleOnBackPressed() {
    }
}
