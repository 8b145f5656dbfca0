package com.obtetec.recognizer.Helpers.ADS

import adstate.AdState
import ads.AdEvent
import android.util.Log

/** Receives the events of the ads the app shows; they are only logged. */
object AdsManager {
    fun handle(ad: AdState, event: AdEvent) {
        Log.d("AdsManager", "${event.name}: $ad")
    }
}
