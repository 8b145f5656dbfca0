package com.obtetec.recognizer.activities

import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.obtetec.recognizer.R

/**
 * Actions 0 and 1 show an interstitial with SubscriptionAdCallback codes 0 and 1, and 2 and 3
 * close the activity. 4 shows the cancellation dialog, 5 builds and connects a billing client, and
 * any other value buys the first product.
 */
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
                activity.finish()
            }

            3 ->{
                activity.finish()
            }
            4 ->{
                activity.let { activity ->
                    // dialog theme
                    val alertBuilder = com.android.billingclient.api.o_2(activity, 2131951619)
                    val message = activity.getString(R.string.subscription_cancellation)
                    val params = alertBuilder.b as j.b_2
                    params.f = message
                    params.d = "Subscription Information"
                    params.g = "Ok"
                    params.h = SubscriptionDialogListener(activity, 2)
                    val alert = alertBuilder.g().apply {
                        setOnCancelListener(SubscriptionCancelListener(activity))
                    }
                    (activity.binding.a as LinearLayout).visibility = View.VISIBLE
                    activity.showDialogSafely(alert)
                }

            }
            5 ->{
                val builder = b0.f_2(activity)
                builder.a = O2.C_2(26)
                builder.c = B3.b_2(24)
                val billingClient = builder.a()
                activity.billingClient = billingClient
                // The connection listener receives the same client instance that was just stored
                // on the activity.
                activity.billingClient!!.g(BillingConnectionListener(billingClient!!, activity))
            }
            else -> {

                // A purchase starts only after product details have arrived; until then a toast is
                // shown instead.
                if(activity.productDetailsList.isNotEmpty()){
                    activity.launchBillingFlow(activity.productDetailsList[0])
                }else{
                    Toast.makeText(activity, "Something went wrong, please check and try again", Toast.LENGTH_LONG).show()
                }

            }


        }
    }
}
