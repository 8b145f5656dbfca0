package app.support

import android.app.Activity
import android.os.Handler
import android.os.Looper

// Mode 0 re-posts itself with mode 1 after a short delay; mode 1 shows the ad.
internal class ShowAdRunnable(private val manager: AppOpenAdManager, private val activity: Activity, private val mode: Int) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                Handler(Looper.getMainLooper()).postDelayed(ShowAdRunnable(manager, activity, 1), 500)
            }
            else -> {
                manager.showAd(activity)
            }
        }
    }
}
