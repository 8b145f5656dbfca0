/*
 * Binds activity_favorites, whose only child fetched is the back button. Because inflate passes no
 * parent, the root stays unattached until it is set as content.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.obtetec.recognizer.R

class FavoritesBinding(
    val root: View,
    val backButton: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): FavoritesBinding =
            bind(inflater.inflate(R.layout.activity_favorites, null, false))

        fun bind(view: View): FavoritesBinding = FavoritesBinding(
            view,
            view.requireView(R.id.backButton)
        )
    }
}
