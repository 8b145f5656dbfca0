// Stands in for Play Billing's shrunk client builder (params: pending-purchase parameters, listener:
// purchases-updated listener); build() gives the stand-in BillingClient.
package billing

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PurchasesUpdatedListener

class ClientBuilder(private val context: Context) {
    var params: Any? = null
    var listener: PurchasesUpdatedListener? = null

    fun build(): BillingClient {
        val builder = BillingClient.newBuilder(context).enablePendingPurchases()
        listener?.let { builder.setListener(it) }
        return builder.build()
    }
}
