package app.artist

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.obtetec.recognizer.activities.Main

/**
 * A Volley text request of the artist screens. Every kind but 1 (the Last.fm one) asks Spotify
 * and carries the access token that Main fetched.
 */
class ArtistRequest(
    method: Int,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener,
    private val kind: Int
) : StringRequest(method, url, listener, errorListener) {
    override fun getHeaders(): MutableMap<String, String> =
        if (kind == 1) HashMap() else hashMapOf("Authorization" to "Bearer " + Main.spotifyAccessToken)
}
