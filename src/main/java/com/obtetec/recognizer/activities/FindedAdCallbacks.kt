package com.obtetec.recognizer.activities

import android.view.View
import coil.Coil
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.android.volley.Response
import com.google.android.gms.internal.ads.yb
import com.obtetec.recognizer.Helpers.ADS.AdStyles
import kotlin.collections.toList
import org.json.JSONException
import org.json.JSONObject

class FindedAdCallbacks(private val activity: Finded) : h2.b_2, Response.Listener<String> {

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
                binding.adContainer.visibility = View.VISIBLE
            } else {
                this.nativeAd!!.a()
            }
        }
    }


    /**
     * The response must be JSON with an "images" array, and the url of its first entry is loaded
     * into the artist image. Bad JSON, missing keys or any other exception are swallowed, so the image view
     * keeps its previous content.
     */
    override fun onResponse(responseString: String?) {

        try {
            val jsonObject = responseString?.let { JSONObject(it) }
            val jsonArray = jsonObject?.getJSONArray("images")
            val obj = jsonArray?.getJSONObject(0)
            val url = obj?.getString("url")
            val imageView = activity.binding.artistImage
            val imageLoader = Coil.imageLoader(imageView.context)
            val request = ImageRequest.Builder(imageView.context)
            request.data(url)
            request.target(imageView)
            request.crossfade(true)
            request.crossfade(550)
            request.transformations(arrayOf<coil.transform.Transformation>(CircleCropTransformation()).toList())
            imageLoader.enqueue(request.build())


        } catch (e: JSONException) {
        } catch (e: Exception) {
        }

    }

}
