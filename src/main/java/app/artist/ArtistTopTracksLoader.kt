package app.artist

import android.util.Log
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class ArtistTopTracksLoader
constructor(private val fragment: ArtistFragment, private val artistId: String) {
	suspend fun load(): Any? {
		// artistId goes into the path without encoding, so it must already be URL-safe, such as an
		// artist ID.
		val urlString = "https://api.spotify.com/v1/artists/" + artistId + "/top-tracks?country=us"
		return try {
			val spotifyResponse = suspendCancellableCoroutine<String?> { cont ->
				// Create a Volley Request Queue
				val queue = Volley.newRequestQueue(fragment.requireContext())
				queue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<Any> { queue.stop() })

				// Send Volley Request
				val volleyRequestOutput = ArtistResponseHandler(cont, 1)
				val request = ArtistRequest(Request.Method.GET,
						urlString,
						StringCallbackAdapter(volleyRequestOutput),
						StringCallbackAdapter(volleyRequestOutput),
						2)
				// Registered before queueing, so a cancellation at any point reaches the request.
				cont.invokeOnCancellation(RequestCanceller(1, request, queue))
				queue.add(request)
			}
			// On an error or an empty body nothing is parsed, and load returns null.
			spotifyResponse?.let { it ->
				val tracks = fragment.parseTracks(it)


				// Update UI on main thread
				withContext(Dispatchers.Main) {
					TrackListUpdater(fragment, tracks).update()
				}
				Unit
			}
		} catch (e: Exception) {
			Log.e("Fragment_Artist", "Error in loadArtistTopTracks", e)
		}
	}
}
