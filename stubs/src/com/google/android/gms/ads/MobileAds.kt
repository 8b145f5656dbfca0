// Stands in for the ads SDK's public entry (com.google.android.gms.ads): start-up, requests, load
// callbacks, errors and full-screen callbacks. No network: loads succeed unless a test sets failLoads.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener

typealias AdError = S1.a_2
typealias LoadAdError = S1.l
typealias FullScreenContentCallback = S1.k

object MobileAds {
    /** Tests set this to make every ad load fail with a "no fill" error (code 3). */
    @JvmField @Volatile var failLoads = false

    private val main = Handler(Looper.getMainLooper())

    @JvmStatic @JvmOverloads
    fun initialize(context: Context, listener: OnInitializationCompleteListener? = null) {
        Y1.F0_2.c().a(context)
        if (listener != null) main.post { listener.onInitializationComplete(InitializationStatus()) }
    }

    /** Answers a load on the main thread: the ad [make] builds, or a "no fill" error. */
    internal fun <T> load(callback: AdLoadCallback<T>, make: () -> T) {
        main.post { if (failLoads) callback.onAdFailedToLoad(LoadAdError(3, "No fill.")) else callback.onAdLoaded(make()) }
    }

    /** Shows a full-screen ad: "showed" now, "dismissed" once the main thread runs again. */
    internal fun show(callback: FullScreenContentCallback?) {
        callback?.onAdShowedFullScreenContent()
        main.post { callback?.onAdDismissedFullScreenContent() }
    }

    internal fun post(work: Runnable) = main.post(work)
}

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(loadAdError: LoadAdError) {}
}

open class AdRequest {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
