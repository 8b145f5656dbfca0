package com.obtetec.recognizer.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.obtetec.recognizer.R
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONException
import org.json.JSONObject

/**
 * Combined Volley response and error listener that binds a Bundle
 * into the artist fragment and rebuilds the cached ViewPager adapter.
 */
class ArtistResponseCallback(
    private val profile: ArtistProfile,
    private val bundle: Bundle,
    private val continuation: CancellableContinuation<Any?>
) : C1.n_2<String?>, C1.m_2 {

    /**
     * A JSONException skips the pager setup but still resumes with the raw response.
     */
    override fun s(response: String?) {
        try {
            // A null response skips field extraction, yet the pager below is still built.
            val json = response?.let { JSONObject(it) }
            json?.let {
                // Each field has its own try, so a missing name does not block the image load, and
                // the reverse.
                try {
                    bundle.putString("artist_name", it.getString("name"))
                } catch (e: Exception) { /* field missing */ }

                try {
                    // Only the first image is used; an empty array throws here and no image loads.
                    val imageUrl = it.getJSONArray("images").getJSONObject(0).getString("url")
                    val img = profile.binding.imageViewHolder
                    d1.a_2.a(img.context).b(
                        n1.h(img.context).also { builder ->
                            builder.c = imageUrl
                            builder.d(img)
                            builder.b()
                            builder.c(250)
                            builder.l = R.drawable.glow_effect_circle_fill
                            builder.m = R.drawable.glow_effect_circle_fill
                        }.a()
                    )
                } catch (e: Exception) { /* image missing */ }
            }

            // Arguments are set before the fragment is added, since a fragment's arguments cannot
            // be replaced once its state is saved.
            profile.fragment_artist.arguments = bundle
            profile.adapter.addFragment(profile.fragment_artist, "ARTIST")
            // Keeps up to 3 pages on each side of the current one alive instead of recreating them
            // on swipe.
            profile.binding.viewPager.offscreenPageLimit = 3
            profile.binding.viewPager.adapter = profile.adapter

            val tabLayout: TabLayout = profile.binding.tabLayout
            val viewPager: ViewPager2 = profile.binding.viewPager
            r3.k(
                tabLayout,
                viewPager,
                com.google.android.material.datepicker.h(1, profile)
            ).a()

            profile.binding.progressBar.visibility = View.GONE
        } catch (e: JSONException) {
            // Parse failure: resume with the raw response
        }
        continuation.resume(response) { }
    }

    /**
     * Builds the same pager as success, without name or image, and resumes with null.
     */
    override fun b(error: C1.o_2?) {
        Log.d("TAGD", "Error: $error")
        profile.fragment_artist.arguments = bundle
        profile.adapter.addFragment(profile.fragment_artist, "ARTIST")
        profile.binding.viewPager.offscreenPageLimit = 3
        profile.binding.viewPager.adapter = profile.adapter
        val tabLayout = profile.binding.tabLayout
        val viewPager = profile.binding.viewPager
        r3.k(
            tabLayout,
            viewPager,
            com.android.billingclient.api.x_2(2, profile)
        ).a()
        continuation.resume(null) { }
    }
}
