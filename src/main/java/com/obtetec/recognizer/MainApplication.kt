package com.obtetec.recognizer

import app.support.AppOpenAdManager
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.android.billingclient.api.BillingClient
import com.google.android.gms.ads.MobileAds
import com.obtetec.recognizer.Helpers.koin.AppKoinComponent
import com.obtetec.recognizer.activities.Main
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import app.support.StartupLambda
import app.support.AppStartupCoroutine
import org.koin.core.context.stopKoin

/**
 * Registers itself both as an activity lifecycle callback and as a process lifecycle observer, so
 * it can track the current activity and react when the whole app comes to the foreground.
 */
class MainApplication : Application(), Application.ActivityLifecycleCallbacks, LifecycleObserver {
    companion object {
        var adsEnabled = true
        var isAdLoading = false
        var isAppOpenAllowed = true
        // Set once per process when the first qualifying foreground event skips the app open ad
        var hasShownInitialAd = false
    }

    lateinit var appOpenAdManager: AppOpenAdManager
    var currentActivity: Activity? = null
    var billingClient: BillingClient? = null

    // --- KOIN ---
    val koinApp: AppKoinComponent by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { get<AppKoinComponent>() }
    val services: AppKoinComponent get() = koinApp
    /**
     * SupervisorJob keeps one failed coroutine from cancelling others in this scope; work runs on
     * the IO dispatcher.
     */
    val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)



    override fun onCreate() {
        super.onCreate()
        // Koin must be started before koinApp is first read below, because the lazy getter
        // resolves from the started container.
        // One container per application object (a no-op in a real process, which makes one)
        stopKoin()
        startKoin { StartupLambda(0, this@MainApplication)(this) }

        registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)

        // Applied before any activity is created so the first screen opens in the stored theme;
        // without a stored value it uses light mode.
        val isNightMode = koinApp.sharedPreferenceUtils.getBoolean("isNightModeEnabled", false)
        AppCompatDelegate.setDefaultNightMode(if (isNightMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)

        appOpenAdManager = AppOpenAdManager(this)

        // Initialize the ads SDK in the background
        applicationScope.launch {
            MobileAds.initialize(this@MainApplication)
        }
        // The billing client and the premium check (J1_2 5), the notification channel
        applicationScope.launch(block = AppStartupCoroutine(this))
    }

    /**
     * Fires when the process as a whole comes to the foreground, not on every switch between
     * activities.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        print("ON_START de")

        // 1. Get the total number of app launches
        val currentLaunchCount = koinApp.sharedPreferenceUtils.getInt("LaunchCount", 0)

        // 2. Launch counts 0 and 2 skip the app open ad on the first foreground event
        val shouldShowInitialAd = currentLaunchCount % 2 == 0 && currentLaunchCount < 3

        // 3. Skip it only once per process
        if (!hasShownInitialAd && shouldShowInitialAd) {
            // Returning here means no app open ad for this event, and adsEnabled stays off
            // afterwards.
            hasShownInitialAd = true
            Main.isFirstRun = false
            adsEnabled = false
            return
        }

        // 4. Check if an activity is available to display the ad
        currentActivity?.let { activity ->
            if (!activity.isFinishing) {
                Log.d("Ad OPEN", "Attempting to show ad. Activity finishing: ${activity.isFinishing}")
                appOpenAdManager.showAd(activity)
            }
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Activities started while an ad is showing are not recorded, so currentActivity keeps the
        // last one started before the ad.
        if (!appOpenAdManager.isShowing) {
            currentActivity = activity
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

}
