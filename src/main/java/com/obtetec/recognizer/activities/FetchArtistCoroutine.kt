/*
 * Suspends an ArtistProfile until the artist response from url arrives. First it seeds a Bundle
 * with the artist id and access token and queues the album page. A fresh Volley queue carries a
 * single ArtistRequest, whose ArtistResponseCallback handles both outcomes and resumes the
 * coroutine. The queue stops itself once a request finishes, and cancelling the coroutine hands
 * the request and queue to RequestCanceller.
 */
package com.obtetec.recognizer.activities

import android.os.Bundle
import app.artist.ArtistRequest
import app.artist.RequestCanceller
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Fills the artist bundle, adds the album page and requests the artist
 * from [url], resuming with the raw response.
 */
suspend fun ArtistProfile.fetchArtist(url: String): Any? {
    val bundle = Bundle()
    bundle.putString("song_artist_id", songArtistId)
    bundle.putString("private_key", Main.spotifyAccessToken)
    // The album page is added before the request, so it is always page 0 and the artist page
    // follows.
    if (albumType == "single") {
        adapter.addFragment(fragment_album, "SINGLE")
    } else {
        adapter.addFragment(fragment_album, "ALBUM")
    }
    return suspendCancellableCoroutine { cont ->
        val queue = Volley.newRequestQueue(applicationContext)
        // Stopping after the request finishes keeps this one-shot queue from holding its worker
        // threads.
        queue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<Any> { queue.stop() })
        val callback = ArtistResponseCallback(this@fetchArtist, bundle, cont)
        val request = ArtistRequest(Request.Method.GET, url, callback, callback, 3)
        // The cancel hook is registered before the request is queued, so a cancel at any later
        // point is covered.
        cont.invokeOnCancellation(RequestCanceller(2, request, queue))
        queue.add(request)
    }
}
