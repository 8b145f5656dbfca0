/*
 * Hands the splash screen's exit to a new MainActivityResultCallback built for this activity with
 * the argument 1, so the exit handling lives in that class.
 */
package com.obtetec.recognizer.activities

import androidx.core.splashscreen.SplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider

/** Main's splash exit: the consent step follows (MainActivityResultCallback.onSplashScreenExit). */
class SplashFinishedListener(private val activity: Main) : SplashScreen.OnExitAnimationListener {
    override fun onSplashScreenExit(splashScreenViewProvider: SplashScreenViewProvider) {
        MainActivityResultCallback(activity, 1).onSplashScreenExit(splashScreenViewProvider)
    }
}
