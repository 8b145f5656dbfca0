/*
 * Each tick holds profile.lock while it checks whether to continue, updates the seek bar and
 * reschedules itself.
 */
package playback

import android.media.MediaPlayer
import android.os.Handler
import app.obtetec.adapters.SongListAdapter
import app.obtetec.adapters.SongViewHolder
import com.obtetec.recognizer.activities.ArtistProfile

/** Moves the row's seek bar with the playing preview every 100 ms, while [player] is the profile's player. */
class PollRunnable(
    private val profile: ArtistProfile,
    private val adapter: SongListAdapter,
    private val holder: SongViewHolder,
    private val position: Int,
    private val player: MediaPlayer,
    private val handler: Handler
) : Runnable {
    override fun run() {
        synchronized(profile.lock) {
            // A replaced player, compared by identity, or a stopped row ends the loop by not
            // posting again.
            if (profile.player !== player || !adapter.songs[position].isPlaying) return
            try {
                holder.seekBar.progress = player.currentPosition
            } catch (e: IllegalStateException) {
                return
            }
            handler.postDelayed(this, 100)
        }
    }
}
