/*
 * Shows the parsed top tracks in the fragment's list once the fragment reports it is ready, and
 * makes the bio view and the Spotify button visible.
 */
package app.artist

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.obtetec.adapters.SongListAdapter
import app.obtetec.models.TrackItem

internal class TrackListUpdater
constructor(private val fragment: ArtistFragment, private val tracks: ArrayList<TrackItem>) {
	fun update() {
		fragment.isReady().let { ready ->
			if (!ready) {
				// If the fragment is not ready, the list and the views are left untouched.
				return@let
			}

			// Set up the RecyclerView with the top tracks
			if (fragment.isReady()) {
				fragment.tracksAdapter = SongListAdapter(fragment.requireContext(), tracks)
				fragment.tracksList?.apply {
					setHasFixedSize(true)
					this.layoutManager = LinearLayoutManager(context)
					// With no item animator set, rows appear without change animations.
					this.itemAnimator = null
					this.adapter = fragment.tracksAdapter
				}

				fragment.bioView?.apply {
					this.visibility = View.VISIBLE
				}

				fragment.spotifyButton?.apply {
					this.visibility = View.VISIBLE
				}
			}
		}
	}
}
