/*
 * Fetches an artist's biography as JSON from Last.fm, turns it into HTML through the fragment's
 * parseBio, and binds it into the header on the main thread. The Volley reply resumes the
 * suspended coroutine through ArtistResponseHandler. Cancelling the coroutine cancels the request
 * and everything on the queue.
 */
package app.artist

import android.util.Log
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class ArtistDescriptionLoader
constructor(private val fragment: ArtistFragment, private val artistName: String) {
	suspend fun load(): Any? {
		val lastFmApiKey = "YOUR_LASTFM_API_KEY"
		// The artist name is URL-encoded; a French default locale, for example, adds lang=fr.
		val urlString = "http://ws.audioscrobbler.com/2.0/?method=artist.getInfo&api_key=$lastFmApiKey&artist=" +
				URLEncoder.encode(artistName, "UTF-8") +
				"&format=json&lang=" +
				Locale.getDefault().language

		return try {
			val lastFmResponse = suspendCancellableCoroutine<String?> { cont ->
				// Create a Volley Request Queue
				val queue = Volley.newRequestQueue(fragment.requireContext())
				// Each call builds a new queue, so the queue is stopped once its request finishes.
				queue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<Any> { queue.stop() })

				// Send Volley Request
				val volleyRequestOutput = ArtistResponseHandler(cont, 0)
				val request = ArtistRequest(Request.Method.GET,
						urlString,
						StringCallbackAdapter(volleyRequestOutput),
						StringCallbackAdapter(volleyRequestOutput),
						1)
				cont.invokeOnCancellation(RequestCanceller(0, request, queue))
				queue.add(request)
			}

			lastFmResponse?.let { it ->
				val descriptionHtml = fragment.parseBio(it)


				// Update UI on main thread
				withContext(Dispatchers.Main) { BindHeaderCoroutine(fragment, descriptionHtml)() }
				Unit
			}
		} catch (e: Exception) {
			Log.e("Fragment_Artist", "Error in loadArtistDescription", e)
		}
	}
}
