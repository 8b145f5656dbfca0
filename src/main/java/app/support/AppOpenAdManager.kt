/*
 * Keeps one app open ad with its loading and showing state, loads it through the ads SDK and shows
 * it over an activity. loadAd starts a load unless one is already running or a fresh ad exists.
 * AppOpenLoadCallback stores the result in appOpenAd and loadTime, and AdContentCallback clears
 * them after the ad closes or fails to show, which starts the next load. showAd checks
 * connectivity, premium status, app flags and the current thread before showing, and uses
 * ShowAdRunnable to get onto the main thread.
 */
package app.support

import S1.f_2
import U1.b_2
import Y1.r_2
import O2.L0_2
import o3.e_2
import v2.y_2
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.util.Log
import com.google.android.gms.internal.ads.A7
import com.google.android.gms.internal.ads.V5
import com.google.android.gms.internal.ads.b8
import com.google.android.gms.internal.ads.g6
import com.obtetec.recognizer.MainApplication
import com.obtetec.recognizer.R
import com.obtetec.recognizer.activities.Main
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AppOpenAdManager(private val application: MainApplication) {

    /**
     * This is null until a load succeeds and again after a dismissal or failed show; together with
     * loadTime it decides isAdAvailable.
     */
    var appOpenAd: b_2? = null
    var isShowing = false
    var isLoading = false
    var loadTime: Long = 0

    // A loaded ad is considered usable for four hours.
    fun isAdAvailable(): Boolean {
        // 4 * 60 * 60 * 1000 = 14 400 000 ms, so an ad loaded 14 399 999 ms ago counts, while one
        // loaded exactly 14 400 000 ms ago does not.
        return appOpenAd != null && (Date().time - loadTime) < (4 * 60 * 60 * 1000)
    }

    fun loadAd(context: Context) {
        application.applicationScope.launch {
            // Duplicate requests are skipped because isLoading stays true until
            // AppOpenLoadCallback reports success or failure.
            if (isLoading || isAdAvailable()) {
                return@launch
            }
            isLoading = true

            val request = f_2(Z0.f_2(18))

            // The SDK call runs on the main dispatcher, as the message of the thread check below
            // requires.
            withContext(Dispatchers.Main) {
                val adUnitId = application.getString(R.string.ad_id_app_open)
                val loadCallback = AppOpenLoadCallback(this@AppOpenAdManager, application)
                y_2.j(context, "Context cannot be null.")
                y_2.j(adUnitId, "adUnitId cannot be null.")
                y_2.d("#008 Must be called on the main UI thread.")
                A7.a(context)
                // Depending on these two checks, the load is either handed to an executor or
                // started directly; both paths receive loadCallback.
                if (b8.d.p() as Boolean && r_2.d.c.a(A7.La) as Boolean) {
                    c2.b_2.b.execute(L0_2(context, adUnitId, request, loadCallback, 6))
                } else {
                    g6(context, adUnitId, request.a, 3, loadCallback).a()
                }
            }
        }
    }

    fun showAd(activity: Activity) {
        val listener = e_2(5)
        if (MainApplication.adsEnabled) { }

        // Offline or premium users skip the ad, and Main.isFirstRun is cleared.
        if (!application.koinApp.internetManager.isInternetConnected() || application.koinApp.sharedPreferenceUtils.premium) {
            Main.isFirstRun = false
            return
        }

        // Besides an ad already on screen, the app-level disallow flag and active audio capture or
        // recognition also block showing.
        if (isShowing || !MainApplication.isAppOpenAllowed || Main.isAudioCapturing || Main.isRecognizing) {
            Log.d("MyApplication", "The app open ad is already showing.")
            return
        }
        if (!isAdAvailable()) {
            Log.d("MyApplication", "The app open ad is not ready yet.")
            // A missing or expired ad starts a load instead; AppOpenLoadCallback shows it
            // afterwards only if MainApplication.adsEnabled is set.
            loadAd(activity)
            return
        }
        if (activity.isFinishing) {
            Log.d("MyApplication", "Activity not ready for ad")
            return
        }
        // Off the main thread, ShowAdRunnable mode 0 moves to the UI thread and calls showAd again
        // after 500 ms.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(ShowAdRunnable(this, activity, 0))
            return
        }
        Log.d("MyApplication", "Will show ad.")
        appOpenAd?.let { ad ->
            (ad as V5).b.a = AdContentCallback(this, activity, listener)
        }
        // This is set before showing so that a repeated call returns early; AdContentCallback
        // resets it.
        isShowing = true

        // On an exception the flag is undone and the ad dropped, so the next showAd call starts a
        // fresh load.
        try {
            appOpenAd?.b(activity)
        } catch (e: Exception) {
            Log.e("MyApplication", "Error showing ad", e)
            isShowing = false
            appOpenAd = null
        }
    }
}
