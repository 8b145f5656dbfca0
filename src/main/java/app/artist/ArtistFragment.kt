/*
 * Shows one artist's page. onCreateView inflates the layout, caches its views in fields, and
 * launches an ArtistDataLoader inside a lazily built coroutine scope, passing it this fragment and
 * the artist id and name. onViewCreated then fills in the name and wires the Spotify button.
 * parseBio and parseTracks turn JSON payloads into bio text and a TrackItem list. onDestroyView
 * cancels running loaders and clears rootView, so isReady reports false until a new view exists.
 */
package app.artist

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.model.TrackItem
import app.obtetec.adapters.SongListAdapter
import app.support.ScopeFactory
import com.obtetec.recognizer.R
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class ArtistFragment : Fragment() {

    var showingListeners = false
    /**
     * Non-null only from onCreateView until onDestroyView; isReady uses it to tell whether the
     * views are live.
     */
    private var rootView: View? = null

    var listenersView: TextView? = null
    var playcountView: TextView? = null
    var artistImageView: ImageView? = null
    private var artistNameView: TextView? = null
    var bioView: TextView? = null
    var tracksList: RecyclerView? = null
    var spotifyButton: Button? = null

    var tracksAdapter: SongListAdapter? = null

    private val exceptionHandler = ArtistExceptionHandler(CoroutineExceptionHandler.Key)
    /**
     * lazy takes the ScopeFactory as its initializer, so the scope is created on the first read of
     * scope.value and is reused when the view is recreated.
     */
    private val scope = lazy(ScopeFactory(1, this))


    /** Returns the bio text cut at the first link, followed by the Last.fm attribution. */
    fun parseBio(payload: String): String? {
        try {
            val parsedJson = JSONObject(payload)
            val content = parsedJson
                .getJSONObject("artist")
                .getJSONObject("bio")
                .getString("content")
            // Empty content ends at the null return, as does any JSON error above.
            if (content.isNotEmpty()) {
                try {
                    // Keeps only the text before the first "<a", so "Indie band. <a
                    // href=...>More</a>" becomes "Indie band. ". trimIndent then drops the blank
                    // first and last lines and the leading spaces shared by the remaining lines.
                    val cleanedContent = content.split(Regex("<a"), limit = 10)[0]
                    return ("\n                    " + cleanedContent +
                            "\n                    \n                    Read more on Last.fm. User-contributed text is available under the Creative Commons By-SA License; additional terms may apply.\n                    ").trimIndent()
                } catch (_: Exception) {
                    // If cutting fails, the uncut content is returned without the attribution.
                    return content
                }
            }
        } catch (error: JSONException) {
            Log.e("Fragment_Artist", "Error processing description", error)
        }
        return null
    }

    fun parseTracks(payload: String): ArrayList<TrackItem> {
        val tracksList = arrayListOf<TrackItem>()
        // A JSON error keeps the tracks parsed before it, so a bad entry at index 2 still returns
        // the first two. An unparsable payload or a missing "tracks" key returns an empty list.
        try {
            val tracks = JSONObject(payload).getJSONArray("tracks")
            for (i in 0 until tracks.length()) {
                val obj = tracks.getJSONObject(i)
                tracksList.add(parseTrack(obj))
            }
        } catch (error: JSONException) {
            Log.e("Fragment_Artist", "Error processing tracks response", error)
        }
        return tracksList
    }

    /**Process track object, convert to TrackItem instance*/
    private fun parseTrack(track: JSONObject): TrackItem {
        // Each field is read in its own try, so a missing or mistyped field becomes an empty
        // string instead of dropping the track. Only the first album image is used.
        val imageUrl = try {
            track.getJSONObject("album")
                .getJSONArray("images")
                .getJSONObject(0)
                .getString("url")
        } catch (_: Exception) {
            ""
        }
        val trackName = try {
            track.getString("name")
        } catch (_: Exception) {
            ""
        }
        val previewUrl = try {
            val url = track.getString("preview_url")
            // org.json returns the text "null" for a JSON null, and that is mapped to an empty
            // preview URL.
            if (url != "null") url else ""
        } catch (_: Exception) {
            ""
        }
        val artistsString = try {
            val artists = track.getJSONArray("artists")
            val artistNames = StringBuilder()
            for (a in 0 until artists.length()) {
                val artist = artists.getJSONObject(a)
                // Names are joined with " · ", so ["A", "B"] gives "A · B". A failure on any one
                // artist leaves the whole string empty.
                if (a > 0) artistNames.append(" · ")
                artistNames.append(artist.getString("name"))
            }
            artistNames.toString()
        } catch (_: Exception) {
            ""
        }
        val spotifyId = try {
            track.getString("id")
        } catch (_: Exception) {
            ""
        }
        return TrackItem(
            imageUrl = imageUrl,
            previewUrl = previewUrl,
            title = trackName,
            artists = artistsString,
            spotifyId = spotifyId
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        arguments?.let {
            val artistName = it.getString("artist_name")
            if (artistName != null) {
                artistNameView?.text = artistName
            }
        }

        spotifyButton?.setOnClickListener(FragmentClickListener(this, 1))
    }

    /** True while the page is attached and its views exist. */
    fun isReady(): Boolean = isAdded && rootView != null

    fun launchIntent(intent: Intent) {
        requireContext().startActivity(intent)
    }

    fun showSpotifyError() {
        // Returns quietly when detached, because requireContext below would throw.
        if (!isAdded) return
        Toast.makeText(requireContext(), "Unable to open Spotify", Toast.LENGTH_SHORT).show()
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.layout_artist_page, parent, false)

        listenersView = rootView?.findViewById(R.id.artistListeners)
        playcountView = rootView?.findViewById(R.id.artistPlaycount)
        artistImageView = rootView?.findViewById(R.id.artistImage)
        artistNameView = rootView?.findViewById(R.id.artistName)
        bioView = rootView?.findViewById(R.id.bioContent)
        tracksList = rootView?.findViewById(R.id.artistTracks)
        rootView?.findViewById<TextView>(R.id.totalTracks)
        spotifyButton = rootView?.findViewById(R.id.buttonOpenSpotify)

        // Without arguments no loader is started, and missing keys fall back to empty strings.
        arguments?.let {
            val artistId = it.getString("song_artist_id", "")
            val artistName = it.getString("artist_name", "")

            // This first read of scope.value creates the scope if needed, and the loader receives
            // the fragment itself.
            scope.value.launch { ArtistDataLoader(this@ArtistFragment, artistId, artistName).load() }
        }
        return rootView
    }


    override fun onDestroyView() {
        // Cancelling stops a running loader before rootView is released; the scope stays usable for
        // the next view.
        scope.value.coroutineContext.cancelChildren()
        rootView = null
        super.onDestroyView()
    }
}
