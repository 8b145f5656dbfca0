/*
 * Binds the main recording screen, activity_main. inflate builds it with no parent, and bind
 * fetches each control by id into one object that the screen reads its views from.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.obtetec.recognizer.R

class MainBinding(
    val root: View,
    val recordButton: Button,
    val stopButton: Button,
    val statusText: TextView,
    val listeningProgress: ProgressBar,
    val menuButton: Button,
    val settingsButton: Button,
    val historyButton: Button,
    val firstLayout: LinearLayout,
    val firstLayoutClose: Button,
    val secondLayout: LinearLayout,
    val secondLayoutStart: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): MainBinding =
            bind(inflater.inflate(R.layout.activity_main, null, false))

        /**
         * Views are fetched in constructor order: the recording controls, then the menu buttons,
         * then firstLayout and secondLayout, each followed by its own button. Any missing id
         * throws NullPointerException before the screen uses a view.
         */
        fun bind(view: View): MainBinding = MainBinding(
            view,
            view.requireView(R.id.recordButton),
            view.requireView(R.id.stopButton),
            view.requireView(R.id.statusText),
            view.requireView(R.id.listeningProgress),
            view.requireView(R.id.menuButton),
            view.requireView(R.id.settingsButton),
            view.requireView(R.id.historyButton),
            view.requireView(R.id.firstLayout),
            view.requireView(R.id.firstLayoutClose),
            view.requireView(R.id.secondLayout),
            view.requireView(R.id.secondLayoutStart)
        )
    }
}
