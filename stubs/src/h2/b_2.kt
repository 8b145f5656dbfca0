// Stands in for the ads SDK's shrunk native-ad-loaded listener.
package h2

import com.google.android.gms.internal.ads.yb

interface b_2 {
    fun d(nativeAd: yb)
}
