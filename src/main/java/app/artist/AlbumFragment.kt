/*
 * Shows one album. When the arguments carry song_spotify_id, onCreateView wires the Spotify button
 * and onViewCreated launches loadAlbum on the fragment's main scope. loadAlbum fetches the album
 * JSON through a one-off Volley queue inside a cancellable suspension. Back on the main thread it
 * fills the title and release date, builds TrackItems from the track items and hands them to a
 * SongListAdapter. Each stage checks isAdded and catches its own exceptions, so a detached
 * fragment or bad JSON only ends the load with a log entry.
 */
package app.artist

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.obtetec.adapters.ClickListener
import app.obtetec.adapters.SongListAdapter
import app.obtetec.models.TrackItem
import com.obtetec.recognizer.R
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class AlbumFragment : Fragment() {

    /**
     * The scope runs on the main thread, so launched loads resume there after each IO step.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    private var rootView: View? = null
    private var titleView: TextView? = null
    private var releaseDateView: TextView? = null
    private var tracksView: RecyclerView? = null
    private var spotifyButton: Button? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_album, container, false)

        rootView?.apply {
            titleView = findViewById(R.id.header_title)
            releaseDateView = findViewById(R.id.album_release_date)
            tracksView = findViewById(R.id.recycler_songs)
            findViewById<TextView>(R.id.album_label)
            spotifyButton = findViewById(R.id.spotify_button)
            findViewById<ProgressBar>(R.id.progress)

            tracksView?.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context)
                itemAnimator = null
            }
        }

        // Without an album id no listener is set and no load is launched.
        arguments?.getString("song_spotify_id")?.let { albumId ->
            spotifyButton?.setOnClickListener(ClickListener(2, albumId, this))
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.getString("song_spotify_id")?.let { albumId ->
            spotifyButton?.setOnClickListener(ClickListener(2, albumId, this))
        }

        arguments?.getString("song_spotify_id")?.let { albumId ->
            scope.launch {
                // The album id becomes the last path segment of the Spotify albums endpoint, so id
                // abc gives a path ending in /albums/abc.
                loadAlbum("https://api.spotify.com/v1/albums/$albumId")
            }
        }
    }

    private suspend fun loadAlbum(albumUrl: String) {
        // A load that starts after the fragment was detached does nothing, since requireContext
        // below would throw.
        if (!isAdded) return

        try {
            val trackList = ArrayList<TrackItem>()
            
            val response = withContext(Dispatchers.IO) {
                suspendCancellableCoroutine<String?> { continuation ->
                    if (!isAdded) {
                        // Cancelling here makes the suspension throw CancellationException, which
                        // the outer catch logs as a failed load.
                        continuation.cancel()
                        return@suspendCancellableCoroutine
                    }
                    // Each call gets its own queue, so cancelAll with an always-true filter drops
                    // only this load's request; the queue stops once that request has finished.
                    val queue = Volley.newRequestQueue(requireContext())
                    queue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<Any> { queue.stop() })
                    // Success resumes with the body string. A Volley error is rethrown from the
                    // suspension and reaches the outer catch.
                    val request = ArtistRequest(Request.Method.GET, albumUrl, { response ->
                        continuation.resume(response)
                    }, { error ->
                        continuation.resumeWithException(error)
                    }, 0)
                    queue.add(request)
                    continuation.invokeOnCancellation { queue.cancelAll(RequestQueue.RequestFilter { true }) }
                }
            }

            // A null body ends the load without touching the views.
            if (response == null) return

            val jAll = JSONObject(response)

            withContext(Dispatchers.Main) {
                // Checked again because the fragment can detach while the request is in flight.
                if (!isAdded) return@withContext

                // Header and track parsing have separate try blocks, so a failure in one still
                // lets the other run.
                try {
                    // An empty name or date becomes null, so the matching view keeps its layout
                    // text.
                    val albumName = jAll.optString("name").takeIf { it.isNotEmpty() }
                    val releaseDate = jAll.optString("release_date").takeIf { it.isNotEmpty() }
                    
                    albumName?.let { titleView?.text = it }
                    releaseDate?.let { 
                        releaseDateView?.text = it
                        releaseDateView?.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                    Log.e("Fragment_Album", "Error updating album info", e)
                }

                try {
                    val jTracks = jAll.optJSONObject("tracks")
                    val jSongs = jTracks?.optJSONArray("items")
                    // Every track shares the album's first image URL. A missing or empty images
                    // array, or any error, gives an empty URL.
                    val imageUrl = try { jAll.optJSONArray("images")?.optJSONObject(0)?.optString("url","") ?: "" } catch (e: Exception) { "" }
                    if (jSongs != null) {
                        for (i in 0..<jSongs.length()) {
                            val jSong = jSongs.optJSONObject(i)
                            jSong?.let {
                                val songName = it.optString("name", "")
                                // optString returns a JSON null preview_url as the text null, so
                                // that value and an empty one both become empty.
                                val previewUrl = it.optString("preview_url").let { url ->
                                    if (url.isEmpty() || url == "null") "" else url
                                }
                                val artistsArray = it.optJSONArray("artists")
                                val songArists = if (artistsArray != null) {
                                    var artists = ""
                                    // Artist names are joined with a middle dot, so [A, B, C]
                                    // gives A · B · C. A missing artists array gives an empty
                                    // string.
                                    for (j in 0 until artistsArray.length()) {
                                        val temp = artistsArray.optJSONObject(j)
                                        artists += if (j == 0) {
                                            temp.optString("name", "")
                                        } else {
                                            " · ${temp.optString("name", "")}"
                                        }
                                    }
                                    artists
                                } else {
                                    ""
                                }
                                val songSpotifyId = it.optString("id", "")

                                // Tracks keep the order of the items array, and entries that are
                                // not objects are skipped.
                                trackList.add(TrackItem(imageUrl, previewUrl, songName, songArists, songSpotifyId))
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.e("Fragment_Album", "Error processing tracks", e)
                }

                // requireContext throws once the fragment is detached, so this check comes before
                // building the adapter.
                if (isAdded) {
                    try {
                        tracksView?.adapter = SongListAdapter(requireContext(), trackList)
                        spotifyButton?.visibility = View.VISIBLE
                    } catch (e: Exception) {
                        Log.e("Fragment_Album", "Error updating RecyclerView", e)
                    }
                }
            }
        } catch (e: Exception) {
            // Network errors, JSON errors and cancellation all end here, so none of them reach the
            // scope.
            Log.e("Fragment_Album", "Error loading album", e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling the scope's loads triggers invokeOnCancellation, which cancels the pending
        // Volley request; the scope itself stays usable for the next view.
        scope.coroutineContext.cancelChildren()
        // Detaches the adapter and drops the root view. The other view fields keep the old views
        // until onCreateView replaces them.
        tracksView?.adapter = null
        rootView = null
    }
}
