/*
 * Closes SubscriptionActivity with a result for MainActivityResultCallback, or resolves
 * AppKoinComponent, depending on the action code.
 */
package com.obtetec.recognizer.activities

import android.app.Activity
import android.content.Intent
import com.obtetec.recognizer.Helpers.koin.AppKoinComponent
import org.koin.android.ext.android.get

class SubscriptionResultLambda(private val activity: SubscriptionActivity, private val action: Int) : () -> Any? {

    override fun invoke(): Any? {
        return when (action) {
            0 -> {
                // Actions 0 and 1 both return RESULT_OK with "subscriptionCheck" false, so the
                // main screen skips its subscribed follow-up.
                val resultIntent = Intent().putExtra("subscriptionCheck", false)
                activity.setResult(Activity.RESULT_OK, resultIntent)
                activity.finish()
                Unit
            }
            1 -> {
                val resultIntent = Intent().putExtra("subscriptionCheck", false)
                activity.setResult(Activity.RESULT_OK, resultIntent)
                activity.finish()
                Unit
            }
            // Resolves the component from the activity's dependency scope
            else -> activity.get<AppKoinComponent>()
        }
    }
}
