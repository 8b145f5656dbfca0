package com.obtetec.recognizer.activities

import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryProductDetailsParams

/**
 * The subscription screen's billing connection: once connected it asks for the three plans, which
 * BillingListener puts in the list; a failed connection hides the spinner and shows the notice.
 */
class BillingConnectionListener(private val client: BillingClient, private val activity: SubscriptionActivity) :
    BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            activity.runOnUiThread {
                activity.binding.progressBar.visibility = View.GONE
                activity.binding.noInternetText.visibility = View.VISIBLE
            }
            return
        }
        val products = activity.productIds.map {
            QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType("subs").build()
        }
        val params = QueryProductDetailsParams.newBuilder().setProductList(products).build()
        client.queryProductDetailsAsync(params) { result, list ->
            activity.runOnUiThread { BillingListener(activity, 2).loadProductDetails(result, ArrayList(list)) }
        }
    }

    override fun onBillingServiceDisconnected() {
    }
}
