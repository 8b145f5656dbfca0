/*
 * Lists tracks with cover art, a 1-based row number, the title, the artists, and per-row play and
 * menu buttons. Cover images load asynchronously through Coil's shared image loader straight into
 * each row's image view. The play and menu buttons get listener objects built from this adapter
 * and the row's bind-time position. resetViewHolder puts a row back into its stopped look. When
 * the context is an ArtistProfile, it first asks that activity to release its player.
 */
package app.obtetec.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.obtetec.models.TrackItem
import com.obtetec.recognizer.R
import com.obtetec.recognizer.activities.ArtistProfile
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest

class SongListAdapter(val context: Context, val songs: ArrayList<TrackItem>) :
    RecyclerView.Adapter<SongViewHolder>() {
    var selectedHolder: SongViewHolder? = null
    var selectedIndex = 0

    override fun getItemCount(): Int {
        return songs.size
    }

    override fun onBindViewHolder(viewHolder: SongViewHolder, position: Int) {
        // load the cover image into the row
        val songImage = viewHolder.songImage
        // Coil.imageLoader returns the app-wide loader, so all rows share one image cache.
        val imageLoader = Coil.imageLoader(songImage.context)
        val requestBuilder = ImageRequest.Builder(songImage.context)
        requestBuilder.data(songs[position].imageUrl)
        // Targeting the ImageView ties the request to that view, so Coil replaces an earlier
        // request when a recycled row binds a new song.
        requestBuilder.target(songImage)
        imageLoader.enqueue(requestBuilder.build())
        // Position 0 shows "1".
        viewHolder.rowNumber.text = (position + 1).toString()
        viewHolder.title.text = songs[position].title
        viewHolder.artists.text = songs[position].artists

        val previewUrl = songs[position].previewUrl
        // The play icon is hidden when the preview URL is null, empty or only one character long,
        // and shown again when a recycled row gets a song with a preview.
        if(previewUrl.isNullOrEmpty() || previewUrl.length <= 1){
            viewHolder.playStopIcon.visibility = View.INVISIBLE
        } else {
            viewHolder.playStopIcon.visibility = View.VISIBLE
        }

        // New listeners are set on every bind, so a recycled row never keeps the previous song's
        // position.
        viewHolder.playStopIcon.setOnClickListener(SongItemClickListener(this, position, viewHolder))
        viewHolder.menuTrack.setOnClickListener(MenuClickListener(position, 0, this))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SongViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(
            R.layout.list_track,
            parent,
            false
        )
        val viewHolder = SongViewHolder(view)
        viewHolder.songImage = view.findViewById(R.id.songImage)
        viewHolder.playStopIcon = view.findViewById(R.id.play_stop_icon)
        viewHolder.rowNumber = view.findViewById(R.id.rowNumber)
        viewHolder.title = view.findViewById(R.id.title)
        viewHolder.artists = view.findViewById(R.id.artists)
        viewHolder.progressBar = view.findViewById(R.id.progressBar_tracks)
        viewHolder.seekBar = view.findViewById(R.id.seekProgr)
        viewHolder.menuTrack = view.findViewById(R.id.menu_track)
        return viewHolder
    }

    /**
     * Runs the player release before any view change, so playback stops before the row looks
     * stopped. It then marks the song as not playing, clears the title's selected state, restores
     * the play icon and default colours, and re-enables clicks.
     */
    fun resetViewHolder(viewHolder: SongViewHolder, position: Int){
        if(context is ArtistProfile){
            context.releasePlayerSafely()
        }

        // Throws IndexOutOfBoundsException when position is outside songs.
        songs[position].isPlaying = false
        viewHolder.progressBar.visibility = View.GONE
        viewHolder.seekBar.visibility = View.GONE
        viewHolder.title.isSelected = false
        viewHolder.playStopIcon.setImageResource(R.drawable.icon_play)
        viewHolder.title.setTextColor(context.getColor(R.color.white))
        viewHolder.rowNumber.setTextColor(context.getColor(R.color.text_grey))
        // This later assignment wins over the GONE set above, so the progress bar ends INVISIBLE
        // and still takes its layout space.
        viewHolder.progressBar.visibility = View.INVISIBLE
        viewHolder.playStopIcon.isClickable = true
    }

}
