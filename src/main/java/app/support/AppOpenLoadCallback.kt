/*
 * Receives the result of a load started by AppOpenAdManager.loadAd. On success it stores the ad
 * and its load time; on failure it only ends the loading state. In both cases a pending
 * MainApplication.adsEnabled request is used up once: success shows the ad over the current
 * activity right away, and failure clears Main.isFirstRun.
 */
package app.support

import S1.l
import U1.a_2
import U1.b_2
import android.util.Log
import com.obtetec.recognizer.MainApplication
import com.obtetec.recognizer.activities.Main
import java.util.Date

internal class AppOpenLoadCallback(private val manager: AppOpenAdManager, private val application: MainApplication) : a_2() {

    override fun onAdLoaded(ad: b_2) {
        manager.appOpenAd = ad
        manager.isLoading = false
        manager.loadTime = Date().time

        Log.d("MyApplication", "onAdLoaded.")
        if (MainApplication.adsEnabled) {
            // The flag is cleared before showAd so that later loads do not show an ad
            // automatically.
            MainApplication.adsEnabled = false
            val activity = application.currentActivity
            manager.showAd(activity!!)
        }
    }

    override fun onAdFailedToLoad(loadAdError: l) {
        manager.isLoading = false

        if (MainApplication.adsEnabled) {
            MainApplication.adsEnabled = false
            Main.isFirstRun = false
        }

        Log.d("MyApplication", "onAdFailedToLoad: " + loadAdError.b)

    }
}
