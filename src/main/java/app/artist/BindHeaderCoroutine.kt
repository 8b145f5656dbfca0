package app.artist

import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * A null artistName changes nothing, otherwise the name fills both count views and the image gets
 * the mode-0 toggle.
 */
class BindHeaderCoroutine(private val fragment: ArtistFragment, private val artistName: String?) {

    suspend operator fun invoke() {
        if (!fragment.isAdded) return

        if (fragment.isAdded) {
            artistName?.let { name ->
                fragment.listenersView?.text = name
                fragment.playcountView?.apply {
                    text = name
                    visibility = View.VISIBLE
                }
                fragment.artistImageView?.apply {
                    visibility = View.VISIBLE
                    setOnClickListener(ArtistClickListener(fragment, 0))
                }
            }
        }
    }
}
