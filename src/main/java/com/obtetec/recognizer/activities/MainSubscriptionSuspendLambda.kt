package com.obtetec.recognizer.activities

/**
 * Coroutine body that runs Main's launch check with splashPr.
 */
suspend fun Main.checkSplashLaunch() {
    // Delegates straight to checkLaunchAndShowAds, adding no logic here.
    checkLaunchAndShowAds(splashPr)
}
