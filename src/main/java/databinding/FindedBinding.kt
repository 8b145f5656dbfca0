/*
 * Binds the found-song screen, activity_finded. inflate builds it without a parent, and bind
 * collects its images, texts, buttons, ad container and progress bar by id into one object.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.obtetec.recognizer.R

/**
 * root is the inflated view itself, not a looked-up child.
 */
class FindedBinding(
    val root: View,
    val songImage: ImageView,
    val artistImage: ImageView,
    val titleText: TextView,
    val artistText: TextView,
    val backButton: Button,
    val shareButton: Button,
    val artistButton: Button,
    val youtubeButton: Button,
    val spotifyButton: Button,
    val deezerButton: Button,
    val appleMusicButton: Button,
    val adContainer: LinearLayout,
    val progressBar: ProgressBar
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FindedBinding =
            bind(inflater.inflate(R.layout.activity_finded, null, false))

        /**
         * Each requireView throws NullPointerException naming the missing id, so a layout that
         * lacks any of these thirteen children fails here at creation rather than later, when the
         * view is first touched.
         */
        fun bind(view: View): FindedBinding = FindedBinding(
            view,
            view.requireView(R.id.songImage),
            view.requireView(R.id.artistImage),
            view.requireView(R.id.titleText),
            view.requireView(R.id.artistText),
            view.requireView(R.id.backButton),
            view.requireView(R.id.shareButton),
            view.requireView(R.id.artistButton),
            view.requireView(R.id.youtubeButton),
            view.requireView(R.id.spotifyButton),
            view.requireView(R.id.deezerButton),
            view.requireView(R.id.appleMusicButton),
            view.requireView(R.id.adContainer),
            view.requireView(R.id.progressBar)
        )
    }
}
