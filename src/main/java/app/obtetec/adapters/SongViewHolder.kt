package app.obtetec.adapters

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A track row; SongListAdapter fills the views when it creates the row. */
class SongViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var songImage: ImageView
    lateinit var playStopIcon: ImageView
    lateinit var rowNumber: TextView
    lateinit var title: TextView
    lateinit var artists: TextView
    lateinit var progressBar: ProgressBar
    lateinit var seekBar: SeekBar
    lateinit var menuTrack: View

    /** The loading spinner, which the prepared player hides. */
    val playButton: View get() = progressBar

    /** The whole row, clickable while a preview plays. */
    val playerLayout: View get() = itemView
}
