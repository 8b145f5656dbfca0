/*
 * Turns the result of the artist HTTP request into the artist page of the profile screen. The same
 * instance serves as both Volley listeners. On success it parses the JSON, copies the name into
 * the shared bundle and loads the first image into the header through Coil. Both paths then give
 * the bundle to the artist fragment, add it as the "ARTIST" page and wire the ViewPager to the
 * tabs. Each path ends by resuming the suspended fetchArtist continuation: with the raw string on
 * success, or null on error.
 */
package com.obtetec.recognizer.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import coil.Coil
import coil.request.ImageRequest
import com.android.volley.Response
import com.android.volley.VolleyError
import com.google.android.material.tabs.TabLayoutMediator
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
) : Response.Listener<String>, Response.ErrorListener {

    override fun onResponse(response: String?) {
        try {
            // A null response skips all parsing and bundle writes but still reaches the pager
            // setup below.
            val json = response?.let { JSONObject(it) }
            json?.let {
                try {
                    // Each field has its own try, so a missing "name" does not stop the image
                    // load, and a missing image does not stop the name.
                    bundle.putString("artist_name", it.getString("name"))
                } catch (e: Exception) { /* field missing */ }

                try {
                    // Only the first entry of "images" is used; an empty or absent array throws,
                    // is caught below, and no image request is made.
                    val imageUrl = it.getJSONArray("images").getJSONObject(0).getString("url")
                    val img = profile.binding.imageViewHolder
                    Coil.imageLoader(img.context).enqueue(
                        ImageRequest.Builder(img.context).also { builder ->
                            builder.data(imageUrl)
                            builder.target(img)
                            builder.crossfade(true)
                            builder.crossfade(250)
                            // The same drawable serves as placeholder and error, so a failed load
                            // looks like the loading state.
                            builder.placeholder(R.drawable.glow_effect_circle_fill)
                            builder.error(R.drawable.glow_effect_circle_fill)
                        }.build()
                    )
                } catch (e: Exception) { /* image missing */ }
            }

            // Arguments are set before the fragment goes into the adapter, because a fragment
            // already added to a manager rejects new arguments.
            profile.fragment_artist.arguments = bundle
            profile.adapter.addFragment(profile.fragment_artist, "ARTIST")
            // Keeps up to three pages on each side alive, so switching tabs does not recreate the
            // fragments.
            profile.binding.viewPager.offscreenPageLimit = 3
            profile.binding.viewPager.adapter = profile.adapter

            val tabLayout: TabLayout = profile.binding.tabLayout
            val viewPager: ViewPager2 = profile.binding.viewPager
            // Titles are read by page position, so the titles list must follow adapter order: the
            // album or single page added by fetchArtist comes first, then "ARTIST".
            TabLayoutMediator(
                tabLayout,
                viewPager,
                { tab, position -> tab.text = profile.adapter.titles[position] }
            ).attach()

            // Reached only if the top-level parse did not throw; a JSONException skips the pager
            // setup and leaves the progress bar showing.
            profile.binding.progressBar.visibility = View.GONE
        } catch (e: JSONException) {
            // Parse failure: resume with the raw response
        }
        // Resumes on every outcome so the awaiting fetchArtist returns; the empty handler does
        // nothing if the coroutine was already cancelled.
        continuation.resume(response) { }
    }

    /**
     * Skips the bundle fields but builds the same pages, so the artist fragment gets only the id
     * and token.
     */
    override fun onErrorResponse(error: VolleyError?) {
        Log.d("TAGD", "Error: $error")
        profile.fragment_artist.arguments = bundle
        profile.adapter.addFragment(profile.fragment_artist, "ARTIST")
        profile.binding.viewPager.offscreenPageLimit = 3
        profile.binding.viewPager.adapter = profile.adapter
        val tabLayout = profile.binding.tabLayout
        val viewPager = profile.binding.viewPager
        TabLayoutMediator(
            tabLayout,
            viewPager,
            { tab, position -> tab.text = profile.adapter.titles[position] }
        ).attach()
        profile.binding.progressBar.visibility = View.GONE
        // Null tells the caller the request failed, as distinct from a response string.
        continuation.resume(null) { }
    }
}
