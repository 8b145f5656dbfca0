/*
 * Runs the ad-consent flow: it requests a consent-information update, shows a consent form when
 * one is needed, and reads the IAB TCF strings that the default SharedPreferences hold to decide
 * whether ads may be shown. obtainConsentAndShow starts the request, and requestConsent leads
 * through showConsentFormIfNeeded and onConsentFormResult to handleConsentResult and then
 * logConsentChoices. That last step either calls the ActionListener or opens a full-screen dialog,
 * and the dialog's button re-enters the flow through updateConsent. Premium users skip every
 * consent check. One manager shares three pieces of state across calls: the showingForm guard, the
 * denied-dialog reference and the one-time SDK start flag.
 */
package com.obtetec.recognizer.Helpers.ADS

import listeners.ActionListener
import J2.M_2
import J2.O
import J2.S_2
import J2.T_2
import J2.W_2
import J2.c_2
import J2.h
import J2.j_2
import J2.k
import J2.l
import J2.y_2
import J2.z_2
import Y1.D0_2
import Y1.E0_2
import Y1.F0_2
import Y1.r_2
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.RemoteException
import android.preference.PreferenceManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import c2.i_2
import com.google.android.gms.internal.ads.A7
import com.google.android.gms.internal.ads.Ca
import com.google.android.gms.internal.ads.b8
import com.google.android.gms.internal.measurement.J1_2
import com.obtetec.recognizer.R
import com.obtetec.recognizer.Helpers.koin.AppKoinComponent
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.context.GlobalContext

/**
 * Reached through getInstance, so one manager holds the form guard, dialog reference and SDK flag
 * for the whole process.
 */
class AdConsentManager : KoinComponent {

    companion object {
        /**
         * The volatile read combined with the synchronized second check is double-checked locking,
         * so concurrent callers all receive the same manager.
         */
        @Volatile
        private var instance: AdConsentManager? = null

        fun getInstance(context: Context): AdConsentManager {
            return instance ?: synchronized(this) {
                instance ?: AdConsentManager().also { instance = it }
            }
        }

        // Shows the consent form once the consent information is up to date
        private fun showConsentFormIfNeeded(
            manager: AdConsentManager,
            context: Activity,
            consentInfo: v3.d_2,
            consentCallBack: ActionListener
        ) {
            // showingForm is cleared only in onConsentFormResult, so repeat calls are ignored
            // until the form callback for the current call has arrived.
            if (manager.showingForm) return
            manager.showingForm = true

            val callback: (v3.e_2?) -> Unit = { formError ->
                onConsentFormResult(manager, context, consentInfo, consentCallBack, formError)
            }

            // When the T_2 taken from the shared graph reports a(), no form is loaded and the
            // result is handled at once with a null error.
            if (((J2.b_2.b(context).g as M_2).a_5() as T_2).a()) {
                callback(null)
            } else {
                val formLoader = (J2.b_2.b(context).e as M_2).a_5() as k
                z_2.a()
                val showFormListener = J1_2(9, context, callback)
                val loadErrorListener = Z0.f_2(4, callback)
                z_2.a()
                // No cached l means no form can be built, so the error listener gets code 3 and
                // the callback still runs through it.
                val form = formLoader.c.get() as l?
                if (form == null) {
                    loadErrorListener.n(S_2(3, "No available form can be built.").a())
                } else {
                    val component = formLoader.a.a_5() as c_2
                    val graph = component.a
                    val baseModule = graph.b as O
                    val formResources = M_2.b(O0.k(5, baseModule))
                    val formModule = O(form)
                    val formDelegate = Z0.f_2(5, false)
                    val module = graph.b as O
                    val sharedProvider = graph.c as M_2
                    val formFactory = H1.h(
                        module,
                        formResources,
                        graph.f as M_2,
                        graph.h as J2.d_2,
                        formDelegate,
                        sharedProvider,
                        3
                    )
                    val innerProvider = J1_2(10, formResources, formFactory)
                    val formProvider = M_2.b(
                        H1.h(module, graph.d as M_2, formResources, sharedProvider, formModule, innerProvider, 2)
                    )
                    // The delegate may be given its provider only once; a second assignment throws
                    // instead of silently replacing the form chain.
                    if (formDelegate.b != null) {
                        throw IllegalStateException()
                    }
                    formDelegate.b = formProvider
                    (formDelegate.a_5() as h).b(showFormListener, loadErrorListener)
                }
            }
        }

        /** The consent information is up to date: the form follows when one is needed. */
        fun requestConsent(manager: AdConsentManager, context: Activity, consentInfo: v3.d_2, consentCallBack: ActionListener) =
            showConsentFormIfNeeded(manager, context, consentInfo, consentCallBack)

        /**
         * formLoadError is not read here, so load failures and completed forms both re-evaluate
         * consent the same way after the guard is released.
         */
        private fun onConsentFormResult(
            manager: AdConsentManager,
            context: Activity,
            consentInfo: v3.d_2,
            consentCallBack: ActionListener,
            formLoadError: v3.e_2?
        ) {
            manager.showingForm = false
            manager.handleConsentResult(context, consentInfo, consentCallBack)
        }

        /**
         * Used as the failure path of the update request in obtainConsentAndShow, so the app
         * continues past consent even when the update fails, and the error's a and b fields are
         * logged.
         */
        private fun onConsentFormLoadError(consentCallBack: ActionListener, formLoadError: v3.e_2) {
            consentCallBack.onActionTaken()
            Log.w("AD_HANDLER", "${formLoadError.a}: ${formLoadError.b}")
        }

        /**
         * Re-reads the current T_2 from the graph rather than using the error, so whatever consent
         * state exists after the update form is judged afresh.
         */
        private fun handleUpdatedConsent(
            context: Activity,
            manager: AdConsentManager,
            consentCallBack: ActionListener,
            formLoadError: v3.e_2?
        ) {
            val consentInfo = (J2.b_2.b(context).g as M_2).a_5() as T_2
            manager.handleConsentResult(context, consentInfo, consentCallBack)
        }

    }

    /**
     * Resolved on first use, which is the premium check in handleConsentResult, so Koin must
     * already be started by then.
     */
    private val mainDic: AppKoinComponent by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        this.getKoin().get<AppKoinComponent>()
    }
    
    /**
     * Per-instance guard; the setting manager's own c and d flags also block a repeat start across
     * instances.
     */
    private var isMobileAdsInitializeCalled = AtomicBoolean(false)
    
    private var _consentDialog: Dialog? = null
    private var showingForm = false


    /**
     * Throws until consentDeniedDialog has run at least once, and again after cleanup clears the
     * reference.
     */
    val consentDialog: Dialog
        get() = _consentDialog
            ?: throw IllegalStateException("ConsentDialog accessed before initialization")

    private fun handleConsentResult(
        context: Activity,
        consentInfo: v3.d_2,
        callback: ActionListener
    ) {
        // Premium users go straight to the callback: no SDK start, no TCF checks and no denied
        // dialog.
        if (mainDic.sharedPreferenceUtils.premium) {
            callback.onActionTaken()
        } else {
            // The SDK is started only when a() holds; both branches then run the same TCF
            // evaluation.
            if ((consentInfo as T_2).a()) {
                initializeMobileAdsSdk(context.applicationContext)
                logConsentChoices(context, callback)
            } else {
                logConsentChoices(context, callback)
            }
        }
    }


    /**
     * The callback runs unless GDPR applies and canShowAds is false; only that one combination
     * opens the blocking dialog instead.
     */
    private fun logConsentChoices(
        context: Activity,
        callback: ActionListener
    ) {
        val adsAllowed = canShowAds(context)
        val isGDPR = isGDPR(context)
        println("TEST:    user consent choices")
        println("TEST:      is EEA = $isGDPR")
        println("TEST:      can show ads = $adsAllowed")
        println("TEST:      can show personalized ads = ${canShowPersonalizedAds(context)}")
        if (!isGDPR) {
            callback.onActionTaken()
        } else if (!adsAllowed) {
            consentDeniedDialog(context, callback)
        } else {
            callback.onActionTaken()
        }

    }

    /**
     * Same rule as canShowAds but it also needs consent for purposes 3 and 4. For example, a
     * purpose string of "1000000000" passes canShowAds' first check yet fails here at purpose 3.
     */
    fun canShowPersonalizedAds(context: Activity): Boolean {
        val consentSharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = consentSharedPref.getString("IABTCF_PurposeConsents", "") ?: ""
        val consentPurposes = listOf(1, 3, 4)
        val vendorConsents = consentSharedPref.getString("IABTCF_VendorConsents", "") ?: ""
        // Bit 755 of the vendor string is the only vendor bit consulted; the two results feed both
        // helper checks.
        val hasGoogleVendorConsent = hasAttribute(vendorConsents, 755)
        val vendorLegitimateInterests = consentSharedPref.getString("IABTCF_VendorLegitimateInterests", "") ?: ""
        val hasGoogleVendorLI = hasAttribute(vendorLegitimateInterests, 755)
        val purposeLegitimateInterests = consentSharedPref.getString("IABTCF_PurposeLegitimateInterests", "") ?: ""
        val lineItemPurposes = listOf(2, 7, 9, 10)

        val hasPrimaryConsents =
            hasConsentFor(consentPurposes, purposeConsents, hasGoogleVendorConsent) &&
                    hasConsentOrLegitimateInterestFor(
                        lineItemPurposes,
                        purposeConsents,
                        purposeLegitimateInterests,
                        hasGoogleVendorConsent,
                        hasGoogleVendorLI
                    )

        return hasPrimaryConsents
    }

    /**
     * Needs purpose 1 consent plus the vendor-consent bit, and for purposes 2, 7, 9 and 10 either
     * consent or legitimate interest. Missing keys read as empty strings, which make every bit
     * check false.
     */
    fun canShowAds(context: Activity): Boolean {
        val consentSharedPref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        val purposeConsents = consentSharedPref.getString("IABTCF_PurposeConsents", "") ?: ""
        val consentPurposes = listOf(1)
        val vendorConsents = consentSharedPref.getString("IABTCF_VendorConsents", "") ?: ""
        val hasGoogleVendorConsent = hasAttribute(vendorConsents, 755)
        val vendorLegitimateInterests = consentSharedPref.getString("IABTCF_VendorLegitimateInterests", "") ?: ""
        val hasGoogleVendorLI = hasAttribute(vendorLegitimateInterests, 755)
        val purposeLegitimateInterests = consentSharedPref.getString("IABTCF_PurposeLegitimateInterests", "") ?: ""
        val lineItemPurposes = listOf(2, 7, 9, 10)

        val hasPrimaryConsents =
            hasConsentFor(consentPurposes, purposeConsents, hasGoogleVendorConsent) &&
                    hasConsentOrLegitimateInterestFor(
                        lineItemPurposes,
                        purposeConsents,
                        purposeLegitimateInterests,
                        hasGoogleVendorConsent,
                        hasGoogleVendorLI
                    )

        return hasPrimaryConsents
    }

    /**
     * Positions are 1-based. For input "1011", index 3 reads input[2] = '1' and gives true, while
     * index 5 exceeds length 4 and gives false.
     */
    private fun hasAttribute(input: String, index: Int): Boolean {
        return if (input.length >= index)
            input[index - 1] == '1'
        else false
    }

    /**
     * Every listed purpose bit must be '1' before the vendor flag is even considered; a single '0'
     * returns false at once.
     */
    private fun hasConsentFor(
        list: List<Int>,
        purposeConsent: String,
        vendorConsent: Boolean
    ): Boolean {
        for (i in list) {
            if (!hasAttribute(purposeConsent, i)) return false
        }
        return vendorConsent
    }

    /**
     * Each purpose passes on either route. For purpose 7 with a legitimate-interest bit of '1' and
     * vendorLI true, it passes even though its consent bit is '0'.
     */
    private fun hasConsentOrLegitimateInterestFor(
        list: List<Int>,
        purposeConsent: String,
        purposeLI: String,
        vendorConsent: Boolean,
        vendorLI: Boolean
    ): Boolean {
        for (i in list) {
            val isPurposeConsented = hasAttribute(purposeConsent, i)
            val isPurposeLegitimateInterested = hasAttribute(purposeLI, i)

            if (isPurposeLegitimateInterested && vendorLI) continue
            if (isPurposeConsented && vendorConsent) continue

            return false
        }
        return true
    }



    // Starts the Mobile Ads SDK at most once per manager instance
    private fun initializeMobileAdsSdk(context: Context) {
        // getAndSet makes only the first caller on this instance continue; every later call
        // returns here.
        if (isMobileAdsInitializeCalled.getAndSet(true)) return
        val settingManager = F0_2.c()
        // c is set under lock a before any work starts, so a concurrent caller seeing c or d set
        // returns without starting again.
        synchronized(settingManager.a) {
            if (settingManager.c) return
            if (settingManager.d) return
            settingManager.c = true
        }
        if (context == null) {
            throw IllegalArgumentException("Context cannot be null.")
        }
        synchronized(settingManager.e) {
            try {
                settingManager.b(context)
                settingManager.f.A2(E0_2(0, settingManager))
                settingManager.f.H0(Ca())
            } catch (e: RemoteException) {
                i_2.j("MobileAdsSettingManager initialization failed", e)
            }
            A7.a(context)
            // The two flag checks pick where settingManager.a runs: D0_2 variant 0 on one c2.b_2
            // executor, variant 1 on the other, or otherwise synchronously on this thread.
            if ((b8.a.p() as Boolean) && (r_2.d.c.a(A7.Ka) as Boolean)) {
                i_2.d("Initializing on bg thread")
                c2.b_2.a.execute(D0_2(settingManager, context, 0))
            } else if ((b8.b.p() as Boolean) && (r_2.d.c.a(A7.Ka) as Boolean)) {
                c2.b_2.b.execute(D0_2(settingManager, context, 1))
            } else {
                i_2.d("Initializing on calling thread")
                settingManager.a(context)
            }
        }
    }


    /**
     * Dismissal errors are logged and swallowed, so cleanup can be called at any time, including
     * when no dialog exists.
     */
    fun cleanup() {
        try {
            _consentDialog?.dismiss()
            _consentDialog = null
        } catch (e: Exception) {
            Log.e("ConsentHelper", "Error cleaning up consent dialog", e)
        }
    }


    /**
     * Full-screen and non-cancelable, so back cannot close it; only the update-consent button
     * dismisses it.
     */
    fun consentDeniedDialog(context: Activity, consentCallBack: ActionListener) {

        val mdialog = Dialog(context, R.style.Theme_SongsFinder_NoActionBar)
        
        mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mdialog.setContentView(R.layout.dialog_consent)

        mdialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        mdialog.setCancelable(false)

        val updateConsent = mdialog.findViewById<Button>(R.id.DialogConsentBtn)
        val subscription = mdialog.findViewById<Button>(R.id.subsBtn)
        val close = mdialog.findViewById<Button>(R.id.moreInfoBtn)
        val txtPrivacyPolicy = mdialog.findViewById<TextView>(R.id.privacyPolicyText)
        val termsAndConditions =
            mdialog.findViewById<TextView>(R.id.termsConditionsText)
        val moreInfoText = mdialog.findViewById<LinearLayout>(R.id.moreInfoBox)

        termsAndConditions.setOnClickListener {
            openUrl(context, "https://app.example/terms-and-conditions")
        }

        txtPrivacyPolicy.setOnClickListener {
            openUrl(context, "https://app.example/privacy")
        }

        // The dialog is dismissed before updateConsent runs on the main dispatcher, and
        // updateConsent later returns to the same callback through handleUpdatedConsent.
        updateConsent.setOnClickListener {
            mdialog.dismiss()
            CoroutineScope(Dispatchers.Main).launch {
                this@AdConsentManager.updateConsent(context, consentCallBack)
            }
        }

        // The dialog stays open; the listener decides what a subscription tap leads to.
        subscription.setOnClickListener {
            consentCallBack.onSubsBtnClicked()
        }

        // This button only reveals the extra information box with a fade-in and does not close
        // anything.
        close.setOnClickListener {
            moreInfoText.startAnimation(AnimationUtils.loadAnimation(context, R.anim.anim_fade_in))
            moreInfoText.visibility = View.VISIBLE
        }

        _consentDialog = mdialog
        mdialog.show()
    }

    /**
     * When no activity can handle the VIEW intent, a toast is shown instead of letting
     * ActivityNotFoundException escape.
     */
    fun openUrl(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "No browser found", Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * The listener posted below always ends in handleUpdatedConsent, so every branch returns to
     * consent evaluation once the listener runs.
     */
    fun updateConsent(context: Activity, consentCallBack: ActionListener) {
        val listener: (v3.e_2?) -> Unit = { formError ->
            handleUpdatedConsent(context, this, consentCallBack, formError)
        }
        val consentInformation = (J2.b_2.b(context).e as M_2).a_5() as k

        z_2.a()

        val _consentInformation = (J2.b_2.b(context).g as M_2).a_5() as T_2?
        if (_consentInformation == null) {
            z_2.a.post(j_2(listener, 0))
        } else if (_consentInformation.c.c.get() == null && _consentInformation.b() != 2) {
            z_2.a.post(j_2(listener, 1))
            if (_consentInformation.c()) {
                var isExecuting = false
                val lock = _consentInformation.e
                synchronized(lock) {
                    isExecuting = _consentInformation.g
                }
                // g marks a retry in progress. It is set before the request is sent and reuses the
                // params h that obtainConsentAndShow stored, so a retry needs that call first.
                if (!isExecuting) {
                    
                    synchronized(lock) {
                        _consentInformation.g = true
                    }

                    val requestParams = _consentInformation.h
                    val onSuccessListener = O0.k(6, _consentInformation)
                    val onFailureListener = Z0.f_2(6, _consentInformation)
                    val formManager = _consentInformation.b
                    val requestExecutor = formManager.c as y_2
                    val requestTask =
                        W_2(formManager, context, requestParams, onSuccessListener, onFailureListener, 0)
                    requestExecutor.execute(requestTask)
                    return
                }
            }

            // Reached when no retry was sent; the warning records c() and g so it is clear which
            // condition blocked the retry.
            val booleanValue = _consentInformation.c()
            val lock = _consentInformation.e
            var isExecuting = false
            synchronized(lock) {
                isExecuting = _consentInformation.g
            }
            Log.w(
                "UserMessagingPlatform",
                "Retry request is not executed. consentInfoUpdateHasBeenCalled=$booleanValue, retryRequestIsInProgress=$isExecuting"
            )
        } else if (_consentInformation.b() == 2) {
            z_2.a.post(j_2(listener, 2))
        } else {
            
            // No cached form means variant 3 is posted; otherwise the form is shown with the same
            // listener and F2.d_2 is queued on consentInformation.b.
            val consentForm = consentInformation.d.get() as h?
            if (consentForm == null) {
                z_2.a.post(j_2(listener, 3))
            } else {
                consentForm.a(context, listener)
                
                val pendingTask = F2.d_2(2, consentInformation)
                consentInformation.b.execute(pendingTask)
            }
        }
    }



    /**
     * True only when the current T_2 reports b() equal to 3.
     */
    fun isUpdateConsentButtonRequired(context: Context): Boolean {
        val form = (J2.b_2.b(context).g as M_2).a_5() as T_2
        return form.b() == 3
    }


    /**
     * Absent keys default to 0, so GDPR counts as not applying until the TCF value 1 is stored.
     */
    fun isGDPR(context: Activity): Boolean {
        val consentSharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        return consentSharedPref.getInt("IABTCF_gdprApplies", 0) == 1
    }


    fun obtainConsentAndShow(context: Activity, consentCallBack: ActionListener) {
        val params = com.google.gson.internal.f_2(16)

        val _consentInformation = (J2.b_2.b(context).g as M_2).a_5() as T_2

        val listener = FragmentAnimationCanceler(this, context, _consentInformation, consentCallBack)::k

        val onConsentInfoUpdateFailure: (v3.e_2) -> Unit = { formError ->
            onConsentFormLoadError(consentCallBack, formError)
        }

        // f is set under lock d before the request is dispatched.
        synchronized(_consentInformation.d) {
            _consentInformation.f = true
        }

        // Storing params in h lets a later updateConsent retry send the same request.
        _consentInformation.h = params
        val formManager = _consentInformation.b
        val requestTask = W_2(formManager, context, params, listener, onConsentInfoUpdateFailure, 0)
        (formManager.c as y_2).execute(requestTask)

        // Read right after dispatch without waiting for the request, so it reflects whatever a()
        // holds at that moment.
        val isConsentRequired = _consentInformation.a()

        if (isConsentRequired) {
            initializeMobileAdsSdk(context.applicationContext)
        }

    }


    /**
     * Koin is resolved from the global context, so it must be started before mainDic is first
     * used.
     */
    override fun getKoin(): Koin {
        return GlobalContext.get()
    }


}
