/*
 * Handles the full-screen events of a shown app open ad. On dismissal or a failed show, it clears
 * the manager's ad and isShowing flag, resets Main.isFirstRun and asks the manager for a new ad.
 * When the ad appears, it only sets MainApplication.isAdLoading.
 */
package app.support

import S1.a_2
import S1.k
import android.app.Activity
import android.util.Log
import com.obtetec.recognizer.MainApplication
import com.obtetec.recognizer.activities.Main
import o3.e_2

internal class AdContentCallback(private val manager: AppOpenAdManager, private val activity: Activity, listener: e_2) : k() {

    override fun onAdDismissedFullScreenContent() {

        // The ad is cleared before loadAd runs because loadAd returns early while isAdAvailable()
        // is true, so a stale ad would block the reload.
        manager.appOpenAd = null
        manager.isShowing = false

        Log.d("MyApplication", "onAdDismissedFullScreenContent.")
        manager.loadAd(activity)

        Main.isFirstRun = false
    }

    override fun onAdFailedToShowFullScreenContent(adError: a_2) {

        manager.appOpenAd = null
        manager.isShowing = false

        Log.d("MyApplication", "onAdFailedToShowFullScreenContent: " + adError.b)

        if (!manager.isAdAvailable()) {
            manager.loadAd(activity)
        }

        Main.isFirstRun = false
    }

    override fun onAdShowedFullScreenContent() {
        MainApplication.isAdLoading = true
        Log.d("MyApplication", "onAdShowedFullScreenContent.")
    }
}
