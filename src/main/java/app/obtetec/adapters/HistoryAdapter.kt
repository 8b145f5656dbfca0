package app.obtetec.adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.request.ImageRequest
import com.obtetec.recognizer.activities.Finded
import databinding.HistoryItemBinding
import model.HistorySong

/**
 * The past finds, one row each (cover, title, artist, date); a row opens its find in Finded with
 * the ids stored with it.
 */
class HistoryAdapter(private val activity: Activity, val songs: ArrayList<HistorySong>) :
    RecyclerView.Adapter<HistoryAdapter.Holder>() {

    class Holder(val binding: HistoryItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int = songs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(HistoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val song = songs[position]
        holder.binding.historyTitle.text = song.title
        holder.binding.historyArtist.text = song.artist
        holder.binding.historyDate.text = song.findDate
        val image = holder.binding.historyImage
        Coil.imageLoader(image.context).enqueue(ImageRequest.Builder(image.context).data(song.urlPhoto).target(image).build())
        holder.binding.root.setOnClickListener {
            activity.startActivity(
                Intent(activity, Finded::class.java)
                    .putExtra("ISCR", song.iscr)
                    .putExtra("TITLE", song.title)
                    .putExtra("ARTIST", song.artist)
                    .putExtra("Spotify_ID", song.spotifyId)
                    .putExtra("Deezer_ID", song.deezerId)
                    .putExtra("Youtube_ID", song.youtubeId)
                    .putExtra("APPLEMUSICURL", song.appleMusicLink)
                    .putExtra("APPLEARTWORKURL", song.urlPhoto)
            )
        }
    }
}
