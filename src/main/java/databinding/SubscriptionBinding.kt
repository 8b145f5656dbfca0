/*
 * Binds the subscription screen, activity_subscription, with its plan list and its progress and
 * no-internet parts. inflate builds it with no parent, and bind fetches each child by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obtetec.recognizer.R

/**
 * root and coordinatorLayout end up as the same view object.
 */
class SubscriptionBinding(
    val root: View,
    val coordinatorLayout: FrameLayout,
    val premiumLayout: LinearLayout,
    val progressLayout: FrameLayout,
    val progressBar: ProgressBar,
    val noInternetText: TextView,
    val termsText: TextView,
    val manageText: TextView,
    val restoreText: TextView,
    val privacyText: TextView,
    val closeButton: Button,
    val continueButton: Button,
    val planList: RecyclerView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): SubscriptionBinding =
            bind(inflater.inflate(R.layout.activity_subscription, null, false))

        /**
         * coordinatorLayout is the root itself cast to FrameLayout, not a child lookup. The
         * layout's root element must therefore be a FrameLayout or a subclass of it, or this cast
         * throws ClassCastException.
         */
        fun bind(view: View): SubscriptionBinding = SubscriptionBinding(
            view,
            view as FrameLayout,
            view.requireView(R.id.premiumLayout),
            view.requireView(R.id.progressLayout),
            view.requireView(R.id.progressBar),
            view.requireView(R.id.noInternetText),
            view.requireView(R.id.termsText),
            view.requireView(R.id.manageText),
            view.requireView(R.id.restoreText),
            view.requireView(R.id.privacyText),
            view.requireView(R.id.closeButton),
            view.requireView(R.id.continueButton),
            view.requireView(R.id.planList)
        )
    }
}
