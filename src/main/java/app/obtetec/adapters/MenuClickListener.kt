package app.obtetec.adapters

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import com.obtetec.recognizer.R

/**
 * The menu icon of a track row: kind 0 opens the row's menu, whose items open the track on
 * Spotify or share it as text.
 */
class MenuClickListener(
    private val position: Int,
    private val kind: Int,
    private val adapter: SongListAdapter
) : View.OnClickListener, PopupMenu.OnMenuItemClickListener {
    override fun onClick(view: View) {
        if (kind != 0) return
        val menu = PopupMenu(view.context, view)
        menu.menuInflater.inflate(R.menu.track_menu, menu.menu)
        menu.setOnMenuItemClickListener(this)
        menu.show()
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val song = adapter.songs[position]
        val context = adapter.context
        when (item.itemId) {
            R.id.open_spotify -> try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://open.spotify.com/track/" + song.spotifyId)))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, "Unable to open Spotify", Toast.LENGTH_SHORT).show()
            }
            R.id.share_track -> {
                val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, song.title + " · " + song.artists + "\nhttps://open.spotify.com/track/" + song.spotifyId)
                context.startActivity(Intent.createChooser(intent, "Share"))
            }
            else -> return false
        }
        return true
    }
}
