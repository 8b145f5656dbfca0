// Stands in for a shrunk lambda: kind 1 is the start-up billing client's purchases-updated listener,
// which only logs.
package functions

import android.util.Log
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

class IndexedFunction(val kind: Int) : PurchasesUpdatedListener {
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.d("Billing", "purchases updated: ${billingResult.responseCode}")
    }
}
