/*
 * Routes Play Billing results back into SubscriptionActivity. Purchase updates and mode-0 queries
 * feed the activity's acknowledgePurchase. A successful acknowledgement marks the user premium and
 * launches the subscription display coroutine. Queries in other modes choose between the
 * restore-success and no-purchase routines. Each callback does nothing when the response code is
 * not 0 (OK), except loadProductDetails, which then hides the progress bar. All follow-up work
 * runs on the activity's lifecycleScope, so it is tied to the activity's lifecycle.
 */
package com.obtetec.recognizer.activities

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import kotlinx.coroutines.launch

// Billing callbacks for SubscriptionActivity.
// For purchase queries, mode 0 acknowledges purchases that are neither pending
// nor acknowledged; any other mode restores premium if completed purchases were found.
class BillingListener(private val activity: SubscriptionActivity, private val mode: Int) :
    PurchasesUpdatedListener, PurchasesResponseListener, AcknowledgePurchaseResponseListener {
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // A null list with an OK code is ignored, and every purchase in the list is passed on for
        // acknowledgement whatever its state.
        if (billingResult.responseCode == 0 && purchases != null) {
            for (p in purchases) {
                activity.acknowledgePurchase(p)
            }
        }
    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == 0) {
            // Premium is stored before the coroutine launches, so the flag is set even if the
            // scope is already cancelled.
            activity.appServices.sharedPreferenceUtils.setPremium(true)
            activity.lifecycleScope.launch {
                SubscriptionShowSuspendLambda(activity)(this)
            }
        }
    }

    override fun onQueryPurchasesResponse(billingResult: BillingResult, list: List<Purchase>) {
        when (mode) {
            0 -> {
                if (billingResult.responseCode == 0) {
                    for (purchase in list) {
                        // Pending purchases are skipped, and so are acknowledged ones, so a
                        // repeated query does not acknowledge a purchase twice.
                        if (purchase.purchaseState != Purchase.PurchaseState.PENDING) {
                            if (!purchase.isAcknowledged) {
                                activity.acknowledgePurchase(purchase)
                            }
                        }
                    }
                }
            }
            else -> {
                if (billingResult.responseCode == 0) {
                    // Only the PURCHASED state counts as a restore, so a list holding only pending
                    // purchases leads to the no-purchase routine, which clears premium.
                    if (list.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
                        activity.lifecycleScope.launch {
                            RestoreSuccessRoutine(activity)()
                        }
                    } else {
                        activity.lifecycleScope.launch {
                            NoPurchaseRoutine(activity)()
                        }
                    }
                }
            }
        }
    }

    fun loadProductDetails(billingResult: BillingResult, prodDetailsList: ArrayList<ProductDetails>) {
        // Both an OK code and at least one product are needed, so an empty list with an OK code
        // also just hides the progress bar.
        if (billingResult.responseCode == 0 && prodDetailsList.isNotEmpty()) {
            activity.lifecycleScope.launch {
                ProductListLoader(activity, prodDetailsList)()
            }
        } else {
            activity.binding.progressBar.visibility = View.GONE
        }
    }
}
