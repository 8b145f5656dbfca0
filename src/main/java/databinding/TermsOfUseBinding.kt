/*
 * Gives TermsOfUse its views. inflate builds activity_terms_of_use with no parent, and bind looks
 * up the back button, which TermsOfUse wires to finish.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.obtetec.recognizer.R

class TermsOfUseBinding(
    val root: View,
    val backButton: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): TermsOfUseBinding =
            bind(inflater.inflate(R.layout.activity_terms_of_use, null, false))

        fun bind(view: View): TermsOfUseBinding = TermsOfUseBinding(
            view,
            view.requireView(R.id.backButton)
        )
    }
}
