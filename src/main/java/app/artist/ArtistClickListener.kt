/*
 * Handles taps for ArtistFragment in one of two modes chosen at construction. Mode 0 flips the
 * fragment's showingListeners flag, swaps which count view is visible and rotates the artist image
 * to match. Any other mode opens the artist from the song_artist_id argument. It tries a spotify:
 * URI first, then the Spotify web page if no app handles the URI, and shows the fragment's Spotify
 * error when both fail.
 */
package app.artist

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View

class ArtistClickListener(private val fragment: ArtistFragment, private val mode: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (mode) {
            0 -> { // toggle listeners/playcount
                // The flag is read before it is flipped. True means listeners were showing, so the
                // click switches to playcount and rotates the image back to 0 degrees.
                val showingListeners = fragment.showingListeners
                fragment.showingListeners = !showingListeners
                if (showingListeners) {
                    fragment.listenersView?.visibility = View.GONE
                    fragment.playcountView?.visibility = View.VISIBLE
                    fragment.artistImageView?.animate()?.rotation(0f)?.start()
                } else {
                    fragment.playcountView?.visibility = View.GONE
                    fragment.listenersView?.visibility = View.VISIBLE
                    fragment.artistImageView?.animate()?.rotation(180f)?.start()
                }
            }
            else -> { // spotify open
                val args = fragment.arguments
                val artistId = args?.getString("song_artist_id")
                // With no artist id, or with a detached fragment, the click is ignored and no
                // message is shown.
                if (artistId != null && fragment.isAdded) {
                    try {
                        // An empty id shows the error instead of launching anything.
                        val id = artistId.takeIf { it.isNotEmpty() }
                        if (id != null) {
                            val intent = Intent(Intent.ACTION_VIEW).apply {
                                setData(Uri.parse("spotify:artist:$id"))
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            val webIntent = Intent(Intent.ACTION_VIEW).apply {
                                setData(Uri.parse("https://open.spotify.com/artist/$id"))
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            try {
                                fragment.launchIntent(intent)
                            } catch (e: ActivityNotFoundException) {
                                try {
                                    fragment.launchIntent(webIntent)
                                } catch (ex: Exception) {
                                    Log.e("Fragment_Artist", "Error opening web browser", ex)
                                    fragment.showSpotifyError()
                                }
                            }
                        } else {
                            fragment.showSpotifyError()
                        }
                    } catch (e: Exception) {
                        Log.e("Fragment_Artist", "Error opening Spotify", e)
                        fragment.showSpotifyError()
                    }
                }
            }
        }
    }
}
