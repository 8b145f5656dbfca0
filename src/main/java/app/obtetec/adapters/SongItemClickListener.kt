package app.obtetec.adapters

import android.view.View
import com.obtetec.recognizer.R
import com.obtetec.recognizer.activities.ArtistProfile
import com.obtetec.recognizer.activities.PlayerStartTask

/**
 * The play / stop icon of a track row. A click on a stopped row stops the row that plays, marks
 * this one and starts its preview; a click on the playing row stops it.
 */
class SongItemClickListener(
    private val adapter: SongListAdapter,
    private val position: Int,
    private val holder: SongViewHolder
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val profile = adapter.context as? ArtistProfile ?: return
        val song = adapter.songs[position]
        if (song.isPlaying) {
            adapter.resetViewHolder(holder, position)
            return
        }
        adapter.selectedHolder?.let { playing ->
            if (adapter.songs[adapter.selectedIndex].isPlaying) adapter.resetViewHolder(playing, adapter.selectedIndex)
        }
        adapter.selectedHolder = holder
        adapter.selectedIndex = position
        song.isPlaying = true
        holder.playStopIcon.setImageResource(R.drawable.icon_stop)
        holder.progressBar.visibility = View.VISIBLE
        holder.title.isSelected = true
        holder.title.setTextColor(adapter.context.getColor(R.color.green))
        holder.rowNumber.setTextColor(adapter.context.getColor(R.color.green))
        PlayerStartTask(profile, holder, adapter, song.previewUrl, position).run()
    }
}
