/*
 * Binds the settings screen, activity_settings. inflate builds it with no parent, and bind fetches
 * fourteen children by id: the subscription area, the rows, the two switches and the version text.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.obtetec.recognizer.R

class SettingsBinding(
    val root: View,
    val consentLayout: LinearLayout,
    val subscriptionText: TextView,
    val premiumIcon: ImageView,
    val manageButton: Button,
    val helpText: TextView,
    val favoritesRow: LinearLayout,
    val privacyPolicyRow: LinearLayout,
    val termsOfUseRow: LinearLayout,
    val shareRow: LinearLayout,
    val rateAppRow: LinearLayout,
    val contactRow: LinearLayout,
    val nightModeSwitch: SwitchCompat,
    val notificationSwitch: SwitchCompat,
    val versionText: TextView
) {
    companion object {
        /**
         * No parent is given, so the root's own layout attributes are not turned into layout
         * params here.
         */
        fun inflate(inflater: LayoutInflater): SettingsBinding =
            bind(inflater.inflate(R.layout.activity_settings, null, false))

        /**
         * requireView's type argument is inferred from each constructor parameter, which is how
         * the switches come back typed as SwitchCompat. An id absent from the layout throws
         * NullPointerException naming it.
         */
        fun bind(view: View): SettingsBinding = SettingsBinding(
            view,
            view.requireView(R.id.consentLayout),
            view.requireView(R.id.subscriptionText),
            view.requireView(R.id.premiumIcon),
            view.requireView(R.id.manageButton),
            view.requireView(R.id.helpText),
            view.requireView(R.id.favoritesRow),
            view.requireView(R.id.privacyPolicyRow),
            view.requireView(R.id.termsOfUseRow),
            view.requireView(R.id.shareRow),
            view.requireView(R.id.rateAppRow),
            view.requireView(R.id.contactRow),
            view.requireView(R.id.nightModeSwitch),
            view.requireView(R.id.notificationSwitch),
            view.requireView(R.id.versionText)
        )
    }
}
