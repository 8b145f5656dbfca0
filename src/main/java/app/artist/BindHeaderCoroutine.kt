package app.artist

import android.view.View
import android.widget.ImageView
import android.widget.TextView

/**
 * A null bio changes nothing, otherwise the bio fills both count views and the image gets
 * the mode-0 toggle.
 */
class BindHeaderCoroutine(private val fragment: ArtistFragment, private val bio: String?) {

    suspend operator fun invoke() {
        if (!fragment.isAdded) return

        if (fragment.isAdded) {
            bio?.let { bioText ->
                fragment.listenersView?.text = bioText
                fragment.playcountView?.apply {
                    text = bioText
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
