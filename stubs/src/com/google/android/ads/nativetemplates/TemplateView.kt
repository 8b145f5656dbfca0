// Stand-in for Google's native-ad template view (com.google.android.ads.nativetemplates.TemplateView, a source
// library apps copy in): a frame that takes the template's styles and the loaded native ad.
package com.google.android.ads.nativetemplates

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.internal.ads.yb
import com.obtetec.recognizer.Helpers.ADS.AdStyles

class TemplateView(context: Context) : FrameLayout(context) {
    var nativeAd: yb? = null
        private set

    fun setStyles(styles: AdStyles) {}

    fun setNativeAd(ad: yb) {
        nativeAd = ad
    }
}
