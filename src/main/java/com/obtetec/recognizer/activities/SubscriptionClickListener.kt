/*
 * Dispatches the subscription screen's buttons by an action code fixed at construction. Actions 0
 * and 1 show an interstitial and pass the follow-up to SubscriptionAdCallback with the same code.
 * Actions 2 and 3 close the screen, and 4 shows a cancellation notice and queries subscriptions
 * again. Action 5 builds and connects a BillingClient stored on the activity. Any other code
 * launches the billing flow for the first entry of productDetailsList, so that path depends on the
 * list having been filled earlier.
 */
package com.obtetec.recognizer.activities

import android.app.AlertDialog
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryPurchasesParams
import com.obtetec.recognizer.R

class SubscriptionClickListener(private val activity: SubscriptionActivity,private val action : Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when(action){
            0 ->{
                activity.appServices.admobInterstitialAds.showAndLoadInterstitialAd(activity, SubscriptionAdCallback(activity, 0))

            }
            1 ->{
                activity.appServices.admobInterstitialAds.showAndLoadInterstitialAd(activity, SubscriptionAdCallback(activity, 1))

            }

            2 ->{
                // Actions 2 and 3 behave identically and just finish the activity.
                activity.finish()
            }

            3 ->{
                activity.finish()
            }
            4 ->{
                activity.let { activity ->
                    // dialog theme
                    val alertBuilder = AlertDialog.Builder(activity, 2131951619)
                    val message = activity.getString(R.string.subscription_cancellation)
                    val params = alertBuilder
                    params.setMessage(message)
                    params.setTitle("Subscription Information")
                    params.setPositiveButton("Ok", DialogClickListener(activity, 2))
                    val alert = alertBuilder.create().apply {
                        setOnCancelListener(CancelHideListener(activity))
                    }
                    // The premium layout is made visible before the dialog appears, and only the
                    // purchase query below may change it afterwards.
                    activity.binding.premiumLayout.visibility = View.VISIBLE
                    activity.showDialogSafely(alert)
                    // restore: the purchase query of BillingListener 1 sets or clears premium
                    activity.billingClient?.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), BillingListener(activity, 1))
                }

            }
            5 ->{
                val builder = BillingClient.newBuilder(activity)
                // Purchase updates go to BillingListener with action 1, the same callback the
                // query in action 4 uses.
                builder.setListener(BillingListener(activity, 1))
                // Pending purchases are enabled before build, as the billing library requires.
                builder.enablePendingPurchases()
                val billingClient = builder.build()
                activity.billingClient = billingClient
                // Connection setup is asynchronous, and its outcome is reported to
                // BillingConnectionListener along with the client just built.
                activity.billingClient!!.startConnection(BillingConnectionListener(billingClient!!, activity))
            }
            else -> {

                // Only the first product is ever offered, and an empty list yields a toast instead
                // of a billing flow.
                if(activity.productDetailsList.isNotEmpty()){
                    activity.launchBillingFlow(activity.productDetailsList[0])
                }else{
                    Toast.makeText(activity, "Something went wrong, please check and try again", Toast.LENGTH_LONG).show()
                }

            }


        }
    }
}
