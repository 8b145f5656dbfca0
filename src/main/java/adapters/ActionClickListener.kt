package adapters

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import com.obtetec.recognizer.activities.SubscriptionActivity

/**
 * Continue of the premium-activated dialog (kind 7): closes the dialog and the subscription screen,
 * telling the caller subscriptionCheck = true.
 */
class ActionClickListener(
    private val kind: Int,
    private val dialog: Dialog,
    private val activity: SubscriptionActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (kind != 7) return
        dialog.dismiss()
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("subscriptionCheck", true))
        activity.finish()
    }
}
