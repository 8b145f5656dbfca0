/*
 * Binds activity_new_feature, whose only child looked up is the back button. A layout without that
 * id throws NullPointerException from requireView when bind runs.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import com.obtetec.recognizer.R

class NewFeatureBinding(
    val root: View,
    val backButton: Button
) {
    companion object {
        fun inflate(inflater: LayoutInflater): NewFeatureBinding =
            bind(inflater.inflate(R.layout.activity_new_feature, null, false))

        fun bind(view: View): NewFeatureBinding = NewFeatureBinding(
            view,
            view.requireView(R.id.backButton)
        )
    }
}
