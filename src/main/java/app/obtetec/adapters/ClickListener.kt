package app.obtetec.adapters

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.obtetec.recognizer.activities.Finded

/**
 * Kind 2 opens the album [target] (its Spotify id) from the fragment [owner]; kind 4 puts the
 * song of the Finded screen [target] on the clipboard [owner].
 */
class ClickListener(private val kind: Int, private val target: Any, private val owner: Any) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        when (kind) {
            2 -> {
                val fragment = owner as Fragment
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://open.spotify.com/album/$target"))
                try {
                    fragment.requireContext().startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(fragment.requireContext(), "Unable to open Spotify", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                val activity = target as Finded
                val text = activity.songTitle + " · " + activity.songArtist
                (owner as ClipboardManager).setPrimaryClip(ClipData.newPlainText("song", text))
                Toast.makeText(activity, "Copied to clipboard", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
