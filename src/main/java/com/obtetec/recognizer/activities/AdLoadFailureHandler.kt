package com.obtetec.recognizer.activities

import android.os.RemoteException
import android.view.View

// Hides the ad container when an ad fails to load and starts a new load
// unless the ad loader is still busy.
class AdLoadFailureHandler(private val activity: Finded) : S1.c_2() {

    override fun b(adError: S1.l) {
        activity.binding.adContainer.visibility = View.GONE
        val adLoader: S1.e_2 = activity.adLoader
        val loading = try {
            adLoader.b.e()
        } catch (e: RemoteException) {
            c2.i_2.j("Failed to check if ad is loading.", e)
            false
        }

        if (!loading) {

                activity.loadNativeAd()
        }
    }
}
