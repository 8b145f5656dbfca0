package com.obtetec.recognizer.activities

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.gms.internal.ads.yb
import com.obtetec.recognizer.Helpers.ADS.AdStyles
import kotlin.collections.toList
import org.json.JSONException
import org.json.JSONObject

class FindedAdCallbacks(private val activity: Finded) : h2.b_2, C1.n_2 {

    /**
     * The ad is stored on the activity even after the activity is destroyed. In that case a() is
     * called on it instead of showing it.
     */
    override fun d(nativeAd: yb) {
        with(activity) {
            this.nativeAd = nativeAd
            if (!isDestroyed) {
                // Show the ad.
                val styles: AdStyles = AdStyles.AdStylesBuilder().build()
                templateView.setStyles(styles)
                templateView.setNativeAd(this.nativeAd!!)
                (binding.j as LinearLayout).visibility = View.VISIBLE
            } else {
                this.nativeAd!!.a()
            }
        }
    }


    /**
     * The response must be JSON with an "images" array, and the url of its first entry is loaded
     * into view b. Bad JSON, missing keys or any other exception are swallowed, so the image view
     * keeps its previous content.
     */
    override fun s(responseString: String?) {

        try {
            val jsonObject = responseString?.let { JSONObject(it) }
            val jsonArray = jsonObject?.getJSONArray("images")
            val obj = jsonArray?.getJSONObject(0)
            val url = obj?.getString("url")
            val imageView = activity.binding.b as ImageView
            val imageLoader = d1.a_2.a(imageView.context)
            val request = n1.h(imageView.context)
            request.c = url
            request.d(imageView)
            request.b()
            request.c(550)
            request.e = B1.a_2.x(arrayOf<q1.b_2>(q1.a_2()).toList())
            imageLoader.b(request.a())


        } catch (e: JSONException) {
        } catch (e: Exception) {
        }

    }

}
