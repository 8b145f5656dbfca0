/*
 * Checks the ad decisions AdConsentManager makes from the IAB TCF strings kept in the default
 * shared preferences. It also checks the consent dialog that launchMain shows when consent is
 * denied. tcf writes the full set of keys with gdprApplies on, so each check sees only the bits it
 * sets. The dialog test then presses each button in turn and ends by following the subscription
 * screen, which finishes the start.
 */
package com.obtetec.recognizer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import com.obtetec.recognizer.Helpers.ADS.AdConsentManager
import com.obtetec.recognizer.activities.SubscriptionActivity
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class AdConsentManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A getter, so it reads the stored count again after each step.
     */
    private val launches get() = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getInt("LaunchCount", 0)

    private fun tcf(purposes: String, vendor: Boolean, purposeLI: String = "", vendorLI: Boolean = false) {
        // 754 zeros then the flag, so only position 755 of the vendor strings varies between
        // calls.
        fun bit755(on: Boolean) = "0".repeat(754) + if (on) "1" else "0"
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("IABTCF_gdprApplies", 1)
            .putString("IABTCF_PurposeConsents", purposes).putString("IABTCF_VendorConsents", bit755(vendor))
            .putString("IABTCF_PurposeLegitimateInterests", purposeLI)
            .putString("IABTCF_VendorLegitimateInterests", bit755(vendorLI)).commit()
    }

    @Test
    fun canShowAdsFollowsThePurposeAndVendorBits() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val consent = AdConsentManager.getInstance(app)
        fun check(ads: Boolean, personalized: Boolean) {
            assertEquals(ads, consent.canShowAds(activity))
            assertEquals(personalized, consent.canShowPersonalizedAds(activity))
        }
        // With no TCF keys stored, neither kind of ad is allowed.
        check(false, false)
        tcf("1111111111", vendor = true)
        // With every purpose consented and the vendor consented, both kinds are allowed.
        check(true, true)
        // purposes 3 and 4 missing; 2, 7, 9, 10 by legitimate interest
        tcf("1000000000", vendor = true, purposeLI = "0111111111", vendorLI = true)
        check(true, false)
        // legitimate interest of the purpose without the vendor's
        tcf("1000000000", vendor = true, purposeLI = "0111111111")
        check(false, false)
        // purpose 1 needs the vendor's consent
        tcf("1111111111", vendor = false, purposeLI = "1111111111", vendorLI = true)
        check(false, false)
    }

    @Test
    fun theDeniedDialogButtonsAct() {
        // An empty purpose string with no vendor consent is the denied case.
        tcf("", vendor = false)
        val main = AppStart.launchMain()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The start is held by the dialog, so the launch count has not moved yet.
        assertEquals(0, launches)
        dialog.findViewById<View>(R.id.moreInfoBtn).performClick()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.moreInfoBox).visibility)
        dialog.findViewById<View>(R.id.privacyPolicyText).performClick()
        assertEquals("https://app.example/privacy", shadowOf(main).nextStartedActivity.dataString)
        dialog.findViewById<View>(R.id.termsConditionsText).performClick()
        assertEquals("https://app.example/terms-and-conditions", shadowOf(main).nextStartedActivity.dataString)
        // consent updated but still denied: the dialog comes back
        dialog.findViewById<View>(R.id.DialogConsentBtn).performClick()
        assertFalse(dialog.isShowing)
        // The dialog returns after a delay, so the clock runs 300 ms before the test looks for the
        // new one.
        AppStart.runFor(300)
        val again = ShadowDialog.getLatestDialog()
        assertTrue(again !== dialog && again.isShowing)
        // subscribed on the subscription screen: the dialog goes and the start goes on
        again.findViewById<View>(R.id.subsBtn).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SubscriptionActivity::class.java.name, started.component?.className)
        // A positive result carrying subscriptionCheck true is what lets the start continue past
        // the dialog.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, Intent().putExtra("subscriptionCheck", true))
        AppStart.runFor(300)
        assertFalse(again.isShowing)
        // The start has now run through to counting one launch.
        assertEquals(1, launches)
    }
}
