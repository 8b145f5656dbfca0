/*
 * Binds one history row, list_history. Unlike the screen bindings, inflate takes a parent and an
 * attach flag and passes both straight to LayoutInflater.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.obtetec.recognizer.R

/** Views of layout/list_history, one row of the history list. */
class HistoryItemBinding(
    val root: View,
    val historyImage: ImageView,
    val historyTitle: TextView,
    val historyArtist: TextView,
    val historyDate: TextView
) {
    companion object {
        /**
         * With attachToParent true, LayoutInflater returns the parent rather than the row, so bind
         * would search the parent for the row's ids.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): HistoryItemBinding =
            bind(inflater.inflate(R.layout.list_history, parent, attachToParent))

        fun bind(view: View): HistoryItemBinding = HistoryItemBinding(
            view,
            view.requireView(R.id.historyImage),
            view.requireView(R.id.historyTitle),
            view.requireView(R.id.historyArtist),
            view.requireView(R.id.historyDate)
        )
    }
}
