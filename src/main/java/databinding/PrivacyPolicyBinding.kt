/*
 * Inflates activity_privacy_policy with no parent and wraps its root together with the back
 * button, the one child fetched, so a missing backButton id fails in bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.obtetec.recognizer.R

class PrivacyPolicyBinding(
    val root: View,
    val backButton: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): PrivacyPolicyBinding =
            bind(inflater.inflate(R.layout.activity_privacy_policy, null, false))

        fun bind(view: View): PrivacyPolicyBinding = PrivacyPolicyBinding(
            view,
            view.requireView(R.id.backButton)
        )
    }
}
