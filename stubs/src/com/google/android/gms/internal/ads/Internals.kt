// Stands in for the ads SDK's shrunk insides (com.google.android.gms.internal.ads): V5 app-open ad,
// yb native ad, A7 / b8 feature flags (all off), Ca start-up argument, g6 app-open loader.
package com.google.android.gms.internal.ads

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.MobileAds

class V5 : U1.b_2() {
    @JvmField val b = Content()

    class Content {
        @JvmField var a: S1.k? = null
    }

    override fun b(activity: Activity) = MobileAds.show(b.a)
}

/** A native ad; a() destroys it (nothing to free here). */
class yb {
    fun a() {}
}

/** A flag: p() reads its value. */
class b8(private val value: Boolean) {
    fun p(): Any = value

    companion object {
        @JvmField val a = b8(false)
        @JvmField val b = b8(false)
        @JvmField val d = b8(false)
    }
}

object A7 {
    @JvmField val Ka = b8(false)
    @JvmField val La = b8(false)

    /** Loads the flags (nothing to load here). */
    @JvmStatic
    fun a(context: Context) {}
}

class Ca

/** Loads an app-open ad for [callback]: a() answers on the main thread. */
class g6(context: Context, adUnitId: String, request: Any?, kind: Int, private val callback: U1.a_2) {
    fun a() = MobileAds.load(callback) { V5() }
}
