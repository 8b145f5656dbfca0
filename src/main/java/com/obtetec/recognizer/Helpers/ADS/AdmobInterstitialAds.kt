package com.obtetec.recognizer.Helpers.ADS

import android.app.Activity
import android.content.Context
import callbacks.ActionCallback
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.obtetec.recognizer.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import preferences.SharedPreferenceUtils

/**
 * Keeps one interstitial ready. Showing it runs the callback once the ad is closed; with no ad
 * ready, or for premium users, the callback runs at once.
 */
class AdmobInterstitialAds : KoinComponent {
    private var interstitialAd: InterstitialAd? = null
    private var isLoading = false

    private fun isPremium() = get<SharedPreferenceUtils>().premium

    fun loadAgainInterstitialAd(context: Context) {
        if (isPremium() || isLoading || interstitialAd != null) return
        isLoading = true
        InterstitialAd.load(
            context,
            context.getString(R.string.ad_id_interstitial),
            AdRequest.Builder().build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    interstitialAd = ad
                    isLoading = false
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    interstitialAd = null
                    isLoading = false
                }
            })
    }

    fun showAndLoadInterstitialAd(activity: Activity, callback: ActionCallback) {
        val ad = interstitialAd
        if (ad == null || isPremium()) {
            callback.onAction()
            loadAgainInterstitialAd(activity)
            return
        }
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                interstitialAd = null
                callback.onAction()
                loadAgainInterstitialAd(activity)
            }

            override fun onAdFailedToShowFullScreenContent(error: AdError) {
                interstitialAd = null
                callback.onAction()
                loadAgainInterstitialAd(activity)
            }
        }
        ad.show(activity)
    }
}
