/*
 * Robolectric tests of SubscriptionActivity. Each test builds the activity, waits for its progress
 * bar to go away, then clicks plan rows or the continue, restore, manage and close views. It then
 * checks the "premium" flag in the "app_preferences" shared preferences, the dialogs and toasts
 * shown, and the activity result. Purchases are queued in BillingClient.testPurchases, which is
 * cleared after every test so one test's purchase cannot carry into the next. A click whose effect
 * comes later is followed by runUntil or AppStart.runFor before anything is asserted.
 */
package com.obtetec.recognizer.activities

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.CompoundButton
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.obtetec.recognizer.MainApplication
import com.obtetec.recognizer.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class SubscriptionActivityTest {
    /**
     * A getter rather than a stored value, so each access reads the application Robolectric set up
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Read afresh on every access, so an assertion sees whatever the activity wrote last; it is
     * false when the key is absent.
     */
    private val premium get() = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getBoolean("premium", false)

    private fun open(): SubscriptionActivity {
        // A flag on MainApplication outlives a single activity, so it is reset before each build
        // to give every test the same starting state.
        MainApplication.isAdLoading = false
        val subscription = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        // The plan rows exist only once the progress bar is gone, so every later lookup in
        // planList depends on this wait.
        runUntil { subscription.binding.progressBar.visibility == View.GONE }
        return subscription
    }

    /**
     * Reads the checkbox state of the first three plan rows in order. The list needs at least
     * three laid-out children; otherwise getChildAt returns null and the lookup throws.
     */
    private fun checks(s: SubscriptionActivity) =
        (0 until 3).map { s.binding.planList.getChildAt(it).findViewById<CompoundButton>(R.id.checkbox).isChecked }

    @After
    fun clear() = BillingClient.testPurchases.clear()

    @Test
    fun listsTheThreePlansWithTheirPrices() {
        AppStart.pointSettingsAtStandIns()
        val subscription = open()

        val texts = AppStart.texts(subscription.binding.planList)
        // Passing the collected texts as the message shows every text found if one of the expected
        // strings is missing.
        assertTrue(texts.toString(), texts.containsAll(listOf("Premium yearly", "$29.99", "Premium monthly", "$4.99", "Premium weekly", "$1.99")))
        assertEquals(3, subscription.binding.planList.adapter!!.itemCount)
        // The first plan starts selected and exactly one checkbox is on.
        assertEquals(listOf(true, false, false), checks(subscription))
        // Only the third row shows the promo view; the first row hides it.
        assertEquals(View.VISIBLE, subscription.binding.planList.getChildAt(2).findViewById<View>(R.id.promo).visibility)
        assertEquals(View.GONE, subscription.binding.planList.getChildAt(0).findViewById<View>(R.id.promo).visibility)
    }

    @Test
    fun continueOnAChosenPlanEndsUnpaidThenAPaidOneActivatesPremium() {
        val s = open()
        // Clicking the second row moves the single selection to it.
        s.binding.planList.getChildAt(1).performClick()
        assertEquals(listOf(false, true, false), checks(s))
        s.binding.continueButton.performClick()
        // No test purchase is queued yet, so the flow ends with premium still false and no dialog
        // shown.
        AppStart.runFor(300)
        assertFalse(premium)
        assertNull(ShadowDialog.getLatestDialog())
        // the stand-in set to paid: acknowledged, premium, the activation dialog, whose continue closes with the result
        val purchase = Purchase("1_month_subs")
        // Queued under "1_month_subs" so the next continue click finds a paid purchase.
        BillingClient.testPurchases.add(purchase)
        s.binding.continueButton.performClick()
        runUntil { ShadowDialog.getLatestDialog() != null }
        assertTrue(purchase.isAcknowledged)
        assertTrue(premium)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.subsActivationContinueBtn).performClick()
        assertTrue(s.isFinishing)
        // The result intent carries subscriptionCheck set to true after activation.
        assertTrue(shadowOf(s).resultIntent.getBooleanExtra("subscriptionCheck", false))
    }

    @Test
    fun restoreFindsNoPurchaseAndManageThenFinishesAtOnce() {
        // Premium starts as true, so the later assertFalse shows that a restore which finds
        // nothing turns premium off.
        app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit().putBoolean("premium", true).commit()
        val s = open()
        s.binding.restoreText.performClick()
        // The information dialog appears at once; the toast only arrives later, which is why it is
        // awaited.
        assertEquals("Subscription Information", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
        runUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("No purchase found", ShadowToast.getTextOfLatestToast())
        assertFalse(premium)
        s.binding.manageText.performClick()
        // There is no wait here: the activity is already finishing right after the click.
        assertTrue(s.isFinishing)
    }

    @Test
    fun closeAndManageGoThroughTheInterstitial() {
        // The same checks run for both views, each against a freshly opened activity.
        for (button in listOf<(SubscriptionActivity) -> View>({ it.binding.closeButton }, { it.binding.manageText })) {
            val s = open()
            button(s).performClick()
            // The activity does not finish on the click itself, only after the interstitial step,
            // which runUntil waits for.
            assertFalse(s.isFinishing)
            runUntil { s.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(s).resultCode)
            // The default is true, so a false result means the extra was present and set to false.
            assertFalse(shadowOf(s).resultIntent.getBooleanExtra("subscriptionCheck", true))
        }
    }

    @Test
    fun offlineShowsTheNotice() {
        // A null active network makes the activity treat the device as offline.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val s = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        // No wait is needed offline: the progress bar is already hidden right after setup.
        assertEquals(View.GONE, s.binding.progressBar.visibility)
        assertEquals(View.VISIBLE, s.binding.noInternetText.visibility)
        // Without a network the plan list never receives an adapter.
        assertNull(s.binding.planList.adapter)
    }
}
