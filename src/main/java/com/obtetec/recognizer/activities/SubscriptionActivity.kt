/*
 * Lets the user pick and buy a subscription plan through a BillingClient created in onCreate and
 * ended in onDestroy. onCreate fixes three product ids and wires click listeners whose codes
 * depend on premium and ad-loading state. It then calls refreshSubscriptions, which checks
 * connectivity before starting the billing connection. onResume queries existing subscription
 * purchases, and handlePurchase acknowledges one by its token. Dialogs shown through
 * showDialogSafely are tracked so they can be dismissed when the activity finishes or is
 * destroyed.
 */
package com.obtetec.recognizer.activities

import adapters.ActionClickListener
import adapters.ItemActionClickListener
import app.obtetec.adapters.PlanListAdapter
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.toDrawable
import androidx.core.view.WindowCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryPurchasesParams
import com.google.common.collect.ImmutableList
import com.obtetec.recognizer.Helpers.ItemClickListener
import com.obtetec.recognizer.Helpers.koin.AppKoinComponent
import com.obtetec.recognizer.MainApplication
import com.obtetec.recognizer.R
import databinding.SubscriptionBinding
import org.koin.android.ext.android.inject
import utils.InsetsHelper

class SubscriptionActivity : AppCompatActivity(), ItemClickListener {

    lateinit var binding: SubscriptionBinding
    private var products: ArrayList<ProductDetails>?= null
    /**
     * It is null before onCreate and after onDestroy, so launchBillingFlow and handlePurchase must
     * only run while it exists.
     */
    var billingClient: BillingClient? = null
    lateinit var productIds: MutableList<String>

    val appServices: AppKoinComponent by inject()

    /**
     * Assigning it installs a fresh LinearLayoutManager and the adapter on planList, so it needs
     * binding to be inflated first.
     */
    var itemAdapter: PlanListAdapter? = null
        set(value) {
            field = value
            binding.planList.layoutManager = LinearLayoutManager(this)
            binding.planList.adapter = value
        }

    /** The plans as billing lists them, in the order of productIds. */
    val productDetailsList = ArrayList<ProductDetails>()
    /**
     * Filled by showDialogSafely, and each entry is removed again when that dialog is dismissed.
     */
    val dialogs = ArrayList<Dialog>()

    /**
     * Dialogs are closed before super so no window outlives the activity, and nulling the client
     * turns later ?. calls into no-ops.
     */
    override fun onDestroy() {
        dismissAllDialogs()
        billingClient?.endConnection()
        billingClient = null
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        binding = SubscriptionBinding.inflate(layoutInflater)

        setContentView(binding.root)

        WindowCompat.setDecorFitsSystemWindows(window, false)

        InsetsHelper.insetsViews(binding.coordinatorLayout, 2, 0, 1, 10)

        productIds = ArrayList()
        products = ArrayList()

        // The explicit indices 0, 1 and 2 match append order, so the yearly plan sits at index 0
        // and the weekly plan at index 2.
        productIds.add(0, "1_year_subscription")
        productIds.add(1, "1_month_subs")
        productIds.add(2, "1_week_subs")

    val providerRef = this

    appServices.admobInterstitialAds.loadAgainInterstitialAd(providerRef)

        // Purchase updates, including those from launchBillingFlow, reach BillingListener with
        // code 1.
        billingClient = BillingClient.newBuilder(this)
            .setListener(BillingListener(this, 1))
            .enablePendingPurchases()
            .build()

        // Registering with this lifecycle owner removes the callback automatically when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, BackPressCallback(true))

        // Without LinkMovementMethod, links in the terms text would not respond to taps.
        binding.termsText.movementMethod = LinkMovementMethod.getInstance()
        binding.manageText.setPaintFlags(TextPaint.UNDERLINE_TEXT_FLAG)

        binding.restoreText.setOnClickListener(SubscriptionClickListener(providerRef, 4))

        // Premium users, and non-premium users while an ad is loading, get codes 2 and 3;
        // otherwise manage and close get 0 and 1.
        if( appServices.sharedPreferenceUtils.getPremium() ) {
            binding.manageText.setOnClickListener(SubscriptionClickListener(providerRef, 2))
            binding.closeButton.setOnClickListener(SubscriptionClickListener(providerRef, 3))
        }else {
            if(MainApplication.isAdLoading) {
                binding.manageText.setOnClickListener (SubscriptionClickListener(providerRef, 2))
                binding.closeButton.setOnClickListener (SubscriptionClickListener(providerRef, 3))
            }else {
                binding.manageText.setOnClickListener (SubscriptionClickListener(providerRef, 0))
                binding.closeButton.setOnClickListener(SubscriptionClickListener(providerRef, 1))
            }
        }

        refreshSubscriptions()

        binding.privacyText.setOnClickListener(SubscriptionClickListener(providerRef, 5))

        binding.continueButton.setOnClickListener(SubscriptionClickListener(providerRef, 6))

        Dialog(this).setOnDismissListener(DismissNoOpListener(this))

    }

    /**
     * Replaces the continue listener set in onCreate with one carrying the tapped position, so
     * continue acts on the last plan tapped.
     */
    override fun onItemClick(position: Int) {

        binding.continueButton.setOnClickListener(ItemActionClickListener(position, 1, this))

    }

    override fun onResume() {
        super.onResume()
        // The query runs on every resume, so purchases made outside the activity are picked up;
        // results go to BillingListener with code 0.
        billingClient?.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType("subs").build(),
            BillingListener(this, 0)
        )
    }

    override fun onStop() {
        super.onStop()
        // Dialogs are dismissed only when the activity is leaving for good, so a plain trip to the
        // background keeps them.
        if (isFinishing) {
            dismissAllDialogs()
        }
    }

    /**
     * A failing dismiss is ignored, and the list is cleared even then.
     */
    fun dismissAllDialogs() {
        dialogs.forEach { dialog ->
            if (dialog.isShowing) {
                try {
                    dialog.dismiss()
                } catch (_: Exception) {
                    // Ignore
                }
            }
        }
        dialogs.clear()
    }

    /**
     * Function to update subs
     * From google play
     */
    fun refreshSubscriptions() {

        // When offline it shows the no-internet text and makes no connection attempt; nothing here
        // retries.
        if (!appServices.internetManager.isInternetConnected()) {
            binding.progressBar.visibility = View.GONE
            binding.noInternetText.visibility = View.VISIBLE
            return
        }

        billingClient?.startConnection(
            BillingConnectionListener(billingClient!!, this)
        )
    }

    /**
     * Function to launch the billing flow (buy a subscription)
     */
    fun launchBillingFlow(productDetails: ProductDetails) {
        assert(
            productDetails.subscriptionOfferDetails != null
        )

        val productDetailsParamsList: List<BillingFlowParams.ProductDetailsParams> =
            ImmutableList.of(
                BillingFlowParams.ProductDetailsParams
                    .newBuilder()
                    .setProductDetails(productDetails)
                    .setOfferToken(productDetails.subscriptionOfferDetails!![0].offerToken)
                    .build()
            )

        val flowParams = BillingFlowParams
            .newBuilder()
            .setProductDetailsParamsList(productDetailsParamsList)
            .build()

        billingClient!!.launchBillingFlow(this, flowParams)
    }

    /**
     * Activation dialog shown when premaium subs
     * are bough, for notifying the user
     */
    fun showActivationDialog() {

        // The continue button gets ActionClickListener code 7, bound to this dialog.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_premium_activated)
        val home = dialog.findViewById<Button>(R.id.subsActivationContinueBtn)

        home.setOnClickListener(ActionClickListener(7, dialog, this))

        val window = dialog.window

        // The window is made full width and transparent, so the layout draws its own background.
        if (window != null) {
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window.setBackgroundDrawable(Color.TRANSPARENT.toDrawable())
        }

        dialog.setCancelable(false)

        showDialogSafely(dialog)
    }

    /**
     * Custom stuff that will show a dialog after double checking
     * the life cycle of the class
     */
    fun showDialogSafely(dialog: Dialog) {
        // When the activity is finishing or destroyed, the dialog is neither shown nor tracked,
        // which avoids showing a window without a valid token. The dismiss listener set here
        // replaces any listener the caller set.
        if (!isFinishing && !isDestroyed) {
            // Handle dialog dismissal
            dialog.setOnDismissListener {
                // Remove from tracked dialogs when dismissed
                dialogs.remove(dialog)
            }
            // Track the dialog
            dialogs.add(dialog)
            // Show the dialog
            dialog.show()
        }
    }

    /**
     * Function that acknowledges the purchase of the item
     */
    fun handlePurchase(purchase: Purchase) {

        val purchaseToken = purchase.purchaseToken

        val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken)

        // The acknowledgement result goes to BillingListener with code 3, because Play refunds
        // purchases that stay unacknowledged.
        billingClient!!.acknowledgePurchase(params.build(), BillingListener(this, 3))
    }

    /**
     * Same as handlePurchase, under a second name.
     */
    fun acknowledgePurchase(purchase: Purchase) = handlePurchase(purchase)

    companion object {
        const val INITIAL_STATE = 0

        /** Read by TaskDispatcher's purchase listener, which only touches it. */
        var mode = 0
    }

}
