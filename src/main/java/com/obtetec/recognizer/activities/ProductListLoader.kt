/*
 * Copies the loaded products into the activity's shared list and builds a PlanListAdapter over
 * that list, with the activity as billing helper. After a two-second pause, it fades the progress
 * bar to transparent over 500 ms.
 */
package com.obtetec.recognizer.activities

import actions.ProgressVisibilityAction
import app.obtetec.adapters.PlanListAdapter
import com.android.billingclient.api.ProductDetails
import kotlinx.coroutines.delay

// Fills the plan list with the loaded products, then fades out the progress bar.
class ProductListLoader(private val activity: SubscriptionActivity, private val products: ArrayList<ProductDetails>) {
    suspend operator fun invoke() {
        // Clearing first keeps a repeated load from duplicating plans.
        activity.productDetailsList.clear()
        activity.productDetailsList.addAll(products)
        val applicationContext = activity.applicationContext
        val aProducts = activity.productDetailsList
        activity.itemAdapter = PlanListAdapter().apply {
            plans = aProducts
            billingHelper = activity
        }
        delay(2000L)
        activity.binding.progressBar.animate().alpha(0F).setDuration(500).withEndAction(
            ProgressVisibilityAction(8, activity)
        ).start()
    }
}
