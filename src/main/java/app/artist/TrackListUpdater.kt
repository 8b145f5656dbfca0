package app.artist

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.obtetec.adapters.SongListAdapter
import app.obtetec.models.TrackItem

internal class TrackListUpdater
constructor(private val x: ArtistFragment, private val input: ArrayList<TrackItem>) {
	// Touches views, so it is called on the main thread. It does nothing unless the fragment
	// reports ready.
	fun update() {
		x.isReady().let x@ { y ->
			if (!y) {
				return@x
			}

			// Set up the RecyclerView with the top tracks
			if (x.isReady()) {
				// Each call builds a new adapter and stores it on the fragment before attaching
				// it.
				x.artistSource = SongListAdapter(x.requireContext(), input)
				x.tracksList?.apply {
					setHasFixedSize(true)
					this.layoutManager = LinearLayoutManager(context)
					this.itemAnimator = null
					this.adapter = this@TrackListUpdater.x.artistSource
				}

				x.bioView?.apply {
					this.visibility = View.VISIBLE
				}

				x.spotifyButton?.apply {
					this.visibility = View.VISIBLE
				}
			}
		}
	}
}
