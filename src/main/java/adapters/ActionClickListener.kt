package adapters

import android.app.Dialog
import android.view.View
import com.obtetec.recognizer.activities.SubscriptionActivity

/**
 * Continue of the premium-activated dialog (kind 7): closes the dialog and the subscription screen.
 */
class ActionClickListener(
    private val kind: Int,
    private val dialog: Dialog,
    private val activity: SubscriptionActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (kind != 7) return
        dialog.dismiss()
        activity.finish()
    }
}
