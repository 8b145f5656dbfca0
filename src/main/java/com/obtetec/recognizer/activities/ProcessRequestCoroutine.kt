package com.obtetec.recognizer.activities

import callbacks.ActionCallback

/**
 * Hands the controller to checkLaunchAndShowAds and suspends until it returns.
 */
suspend fun Main.processRequestCoroutine(controller: ActionCallback) {
    checkLaunchAndShowAds(controller)
}
