package app.artist

import android.util.Log
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

internal class ArtistTopTracksLoader
constructor(private val instance: ArtistFragment, private val source: String) {
	suspend fun load(): Any? {
		// source goes into the path without encoding, so it must already be URL-safe, such as an
		// artist ID.
		val urlString = "https://api.spotify.com/v1/artists/" + source + "/top-tracks?country=us"
		return try {
			val spotifyResponse = suspendCancellableCoroutine<String?> { cont ->
				// Create a Volley Request Queue
				val queue = Volley.newRequestQueue(instance.requireContext())
				queue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<Any> { queue.stop() })

				// Send Volley Request
				val volleyRequestOutput = ArtistResponseHandler(cont, 1)
				val request = ArtistRequest(0,
						urlString,
						StringCallbackAdapterCopy(volleyRequestOutput),
						StringCallbackAdapterCopy(volleyRequestOutput),
						2)
				// Registered before queueing, so a cancellation at any point reaches the request.
				cont.invokeOnCancellation(RequestCanceller(1, request, queue))
				queue.add(request)
			}
			// On an error or an empty body nothing is parsed, and load returns null.
			spotifyResponse?.let { it ->
				val tracks = instance.parseTracks(it)


				// Update UI on main thread
				withContext(Dispatchers.Main) {
					TrackListUpdater(instance, tracks).update()
				}
				Unit
			}
		} catch (e: Exception) {
			Log.e("Fragment_Artist", "Error in loadArtistTopTracks", e)
		}
	}
}
