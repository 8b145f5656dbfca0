package actions

import com.obtetec.recognizer.activities.SubscriptionActivity

/** Runs when the plan spinner has faded out: gives it [visibility] (8 = GONE). */
class ProgressVisibilityAction(private val visibility: Int, private val activity: SubscriptionActivity) : Runnable {
    override fun run() {
        activity.binding.progressBar.visibility = visibility
    }
}
