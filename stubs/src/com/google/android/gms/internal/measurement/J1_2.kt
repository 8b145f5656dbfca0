// Stands in for a shrunk multi-use callback class: kind 5 start-up billing connection listener, kind 9 consent form
// loaded listener, kind 10 a provider, kind 14 a one-shot database value listener.
package com.google.android.gms.internal.measurement

import android.app.Activity
import android.util.Log
import app.support.DispatchTask
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.QueryPurchasesParams
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class J1_2(val kind: Int, @JvmField val a: Any?, @JvmField val b: Any? = null, @JvmField val c: Any? = null) :
    J2.Provider, ValueEventListener, BillingClientStateListener {

    /** The consent form is loaded: show it; its closing goes to the callback b. */
    @Suppress("UNCHECKED_CAST")
    fun a(form: Any?) = (form as J2.h).a(a as Activity, b as (v3.e_2?) -> Unit)

    override fun a_5() = (c as J2.Provider).a_5()

    override fun onDataChange(snapshot: DataSnapshot) = (b as ValueEventListener).onDataChange(snapshot)

    override fun onCancelled(error: DatabaseError) = (b as ValueEventListener).onCancelled(error)

    /** Kind 5 (a the client, b the application): the subscriptions bought go to DispatchTask, which sets premium. */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        Log.d("Billing", "setup finished: ${billingResult.responseCode}")
        (a as BillingClient).queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), DispatchTask(0, b))
    }

    override fun onBillingServiceDisconnected() {}
}
