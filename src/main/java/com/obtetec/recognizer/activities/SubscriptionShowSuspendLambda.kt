/*
 * Coroutine body that shows the subscription screen's progress layout and then its activation
 * dialog; the passed scope is not used.
 */
package com.obtetec.recognizer.activities

import android.view.View
import kotlinx.coroutines.CoroutineScope

class SubscriptionShowSuspendLambda(private val activity: SubscriptionActivity) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        activity.binding.progressLayout.visibility = View.VISIBLE
        activity.showActivationDialog()
    }
}
