/*
 * A hand-written view binding for the artist profile screen. inflate builds
 * activity_artist_profile with no parent, and bind then fetches each child by id through
 * requireView and passes them to the constructor.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.obtetec.recognizer.R

class ArtistProfileBinding(
    val root: View,
    val appBar: AppBarLayout,
    val imageViewHolder: ImageView,
    val titleText: TextView,
    val subtitleText: TextView,
    val backButton: Button,
    val tabLayout: TabLayout,
    val viewPager: ViewPager2,
    val progressBar: ProgressBar
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ArtistProfileBinding =
            bind(inflater.inflate(R.layout.activity_artist_profile, null, false))

        /**
         * The arguments follow the constructor's parameter order. An id that the layout lacks
         * throws NullPointerException naming that resource, so a broken layout fails here rather
         * than on first use.
         */
        fun bind(view: View): ArtistProfileBinding = ArtistProfileBinding(
            view,
            view.requireView(R.id.appBar),
            view.requireView(R.id.imageViewHolder),
            view.requireView(R.id.titleText),
            view.requireView(R.id.subtitleText),
            view.requireView(R.id.backButton),
            view.requireView(R.id.tabLayout),
            view.requireView(R.id.viewPager),
            view.requireView(R.id.progressBar)
        )
    }
}
