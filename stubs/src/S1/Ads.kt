// Stands in for the ads SDK's shrunk S1 classes: c_2 ad listener, a_2 / l ad errors, k full-screen
// content callback, f_2 ad request, e_2 native ad loader.
package S1

import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.internal.ads.yb

abstract class c_2 {
    /** onAdFailedToLoad */
    open fun b(adError: l) {}
}

open class a_2(@JvmField val a: Int, @JvmField val b: String) {
    override fun toString() = "$a: $b"
}

class l(code: Int, message: String) : a_2(code, message)

abstract class k {
    open fun onAdShowedFullScreenContent() {}
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: a_2) {}
}

class f_2(@JvmField val a: Any?) : AdRequest()

/** A native ad loader: a(request) loads one ad into [listener], or reports the error to [adListener]. */
class e_2(context: Context, adUnitId: String, private val listener: h2.b_2, private val adListener: c_2) {
    @JvmField val b = State()

    class State {
        @Volatile var loading = false
        /** isLoading */
        fun e() = loading
    }

    fun a(request: f_2) {
        b.loading = true
        MobileAds.post {
            b.loading = false
            if (MobileAds.failLoads) adListener.b(l(3, "No fill.")) else listener.d(yb())
        }
    }
}
