package adapters

import android.view.View
import com.obtetec.recognizer.activities.SubscriptionActivity

/** Continue after a plan was chosen (kind 1): starts the billing flow for the plan at [position]. */
class ItemActionClickListener(
    private val position: Int,
    private val kind: Int,
    private val activity: SubscriptionActivity
) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (kind == 1 && position in activity.productDetailsList.indices) {
            activity.launchBillingFlow(activity.productDetailsList[position])
        }
    }
}
