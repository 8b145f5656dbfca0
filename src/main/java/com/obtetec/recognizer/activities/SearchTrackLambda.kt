/*
 * Searches Spotify for the best track match to the query with one GET on a single-use Volley
 * queue, suspending until the reply arrives. From the first result it fills in the Spotify_ID
 * extra on findedActivityIntent when that extra is blank, and picks an artwork URL:
 * APPLEARTWORKURL if set, otherwise the album's first image, which is also saved as
 * SPOTIFYARTWORKURL. Each path ends in one showBannerMessage call, either with the chosen URL or
 * with "" when the request, parsing or anything else fails.
 */
package com.obtetec.recognizer.activities

import android.util.Log
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONException
import org.json.JSONObject
import java.net.URLEncoder

internal suspend fun Main.searchTrack(query: String?){
        // Stays "" when the search returns no items, so an empty result still shows the banner
        // with "".
        var spotifyJsonUrl: String? = ""
        // '&' becomes a space, and the query is URL-encoded so that no character can end the q parameter.
        val queryOfSong =
            "https://api.spotify.com/v1/search?q=${URLEncoder.encode(query?.replace("&", " ").toString(), "UTF-8")}&type=track&offset=0&limit=1"

        try {
            // A network error resumes with null instead of throwing, so it reaches the run branch
            // below rather than the outer catch.
            val response = suspendCoroutine<String?> { cancellableContinuation ->
                val spotifyJsonRequest = object : StringRequest(
                    Request.Method.GET, queryOfSong,
                    { response ->
                        cancellableContinuation.resume(response)
                    },
                    { error ->
                        Log.e("Spotify", "Network error: ${error.message}", error)
                        cancellableContinuation.resume(null)

                    }) {

                }
                val queue = Volley.newRequestQueue(applicationContext)
                queue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<Any> { queue.stop() })
                queue.add(spotifyJsonRequest)
            }

            response?.let { responseData ->
                try {
                    val jsonObject = JSONObject(responseData)
                    val jsonObjectTracks = jsonObject.getJSONObject("tracks")
                    val tracks = jsonObjectTracks.getJSONArray("items")

                    // Because limit=1, items holds at most one track.
                    if (tracks.length() > 0) {
                        val first = tracks.getJSONObject(0)

                        // Only fill in the Spotify id when it is missing ("0" or empty)
                        val spotifyId = findedActivityIntent.getStringExtra("Spotify_ID")
                        // A null extra (never set) matches neither test, so only "0" or "" counts
                        // as missing.
                        if (spotifyId == "0" || spotifyId?.isEmpty() == true)
                        {
                            first.getString("id").takeIf { it.isNotEmpty() }?.let {
                                findedActivityIntent.putExtra("Spotify_ID", it)
                            }
                        }

                        // Prefer the Apple artwork; fall back to the album image from Spotify
                        val appleArtworkUrl = findedActivityIntent.getStringExtra("APPLEARTWORKURL")
                        spotifyJsonUrl = if (appleArtworkUrl.isNullOrEmpty()){
                            // A missing images array or an empty one throws JSONException and ends
                            // in the catch with "". An empty image URL yields null, which is then
                            // passed to the banner.
                            first.getJSONObject("album").getJSONArray("images")
                                .getJSONObject(0).getString("url").takeIf { it.isNotEmpty() }
                                ?.also { findedActivityIntent.putExtra("SPOTIFYARTWORKURL", it) }
                        } else appleArtworkUrl
                    }

                    showBannerMessage(spotifyJsonUrl)
                } catch (e: JSONException) {
                    Log.e("Spotify", "JSON parsing error", e)
                    showBannerMessage("")

                }
            } ?: run {
                showBannerMessage("")
            }
        } catch (e: Exception) {
            // Also catches an exception thrown by the first showBannerMessage call, which then
            // runs a second time with "".
            Log.e("Spotify", "Error in loadWithTitle", e)

            showBannerMessage("")
        }

    }
