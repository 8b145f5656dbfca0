/*
 * Drives Main's popup menu, buttons, back-press dialog, rating dialog and update dialog under
 * Robolectric, and checks which activity each one starts or which dialog it shows. Each test
 * launches Main, clicks a view, then reads the next started intent from the activity's shadow.
 * Those intents come off a queue in order, so each one must be read or cleared before the next
 * click, or a later read returns an older intent. Dialogs are taken from ShadowDialog and checked
 * to be showing before use. Process-wide state that a test changes, a system property or the
 * security manager, is restored in finally blocks.
 */
package com.obtetec.recognizer.activities

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.RatingBar
import com.obtetec.recognizer.R
import java.io.File
import java.security.Permission
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class MainMenuTest {

    /**
     * Removes and returns the oldest started intent not yet read, so reads in order match clicks
     * in order.
     */
    private fun started(main: Main) = shadowOf(main).nextStartedActivity

    /**
     * Returns the dialog Robolectric saw shown last and asserts it is still showing, so a dialog
     * that was already dismissed fails here rather than at a later click.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    /**
     * Store link that the rate and update actions are expected to open, built from the package
     * name so it follows the tested build's id.
     */
    private fun market(main: Main) = "market://details?id=${main.packageName}"

    /**
     * The !! makes a missing view id fail at once instead of letting the click pass silently.
     */
    private fun Dialog.click(id: Int) = findViewById<View>(id)!!.performClick()

    @Test
    fun menuItemsAndButtons() {
        val main = AppStart.launchMain()
        assertEquals(null, ShadowDialog.getLatestDialog()) // remote vCode 1 is not newer: no update dialog
        // Opens the popup from the menu button and fires the item with the given id, as a tap
        // would; the popup is reopened for each item.
        fun menu(id: Int) {
            main.binding.menuButton.performClick()
            ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(id, 0)
        }
        menu(R.id.shareMenu)
        val share = dialog()
        // The share dialog cannot be dismissed by back or an outside tap; only its own buttons act
        // on it.
        assertFalse(shadowOf(share).isCancelable)
        share.click(R.id.shareApp)
        val chooser = started(main)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in EXTRA_INTENT; the one-argument getter is
        // deprecated on newer APIs, hence the suppression.
        @Suppress("DEPRECATION")
        val sent = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Hey, try this app to Recognize and find songs:\nhttps://music-app.example",
            sent.getStringExtra(Intent.EXTRA_TEXT))
        // Sharing leaves the dialog open; only cancelButton closes it.
        assertTrue(share.isShowing)
        share.click(R.id.cancelButton)
        assertFalse(share.isShowing)
        menu(R.id.settings)
        assertEquals(Settings::class.java.name, started(main).component?.className)
        menu(R.id.rateApp)
        assertEquals(market(main), started(main).dataString)
        menu(R.id.premium)
        assertEquals(SubscriptionActivity::class.java.name, started(main).component?.className)
        main.binding.settingsButton.performClick()
        assertEquals(Settings::class.java.name, started(main).component?.className)
        main.binding.historyButton.performClick()
        assertEquals(FindedHistory::class.java.name, started(main).component?.className)
        // the "try again" panel after a failed try: its button hides it and asks again for the microphone
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO)
        // With these arguments the activity shows the try-again panel once its posted work has run
        // for 100 ms.
        main.handleRecognitionResult(1, false)
        AppStart.runFor(100)
        assertEquals(View.VISIBLE, main.binding.secondLayout.visibility)
        main.binding.secondLayoutStart.performClick()
        assertEquals(View.GONE, main.binding.secondLayout.visibility)
        // The permission was denied above, so the panel's button ends in a new RECORD_AUDIO
        // request instead of a recording.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
    }

    @Test
    fun backShowsTheCloseDialog() {
        val main = AppStart.launchMain()
        // Each back press opens a fresh close dialog, which must not be cancelable; the helper
        // clicks one button and returns the dialog so the caller can check its state.
        fun back(button: Int): Dialog {
            main.onBackPressedDispatcher.onBackPressed()
            return dialog().also {
                assertFalse(shadowOf(it).isCancelable)
                it.click(button)
            }
        }
        // Cancel only dismisses the dialog; the activity keeps running.
        assertFalse(back(R.id.p_cancelar).isShowing)
        assertFalse(main.isFinishing)
        // Minimize sends the task to the back without finishing.
        back(R.id.p_minimizar)
        assertTrue(shadowOf(main).isTaskMovedToBack)
        // close ends the process: the exit is stopped here so the test can see the app finish
        @Suppress("DEPRECATION")
        val manager = System.getSecurityManager()
        @Suppress("DEPRECATION")
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            // runCatching catches the exception thrown inside the click; the message "exit 0"
            // shows the close button asked for status 0.
            assertEquals("exit 0", runCatching { back(R.id.p_cerrar) }.exceptionOrNull()?.message)
        } finally {
            @Suppress("DEPRECATION")
            System.setSecurityManager(manager)
        }
        // The activity is marked finishing even though its exit call was stopped.
        assertTrue(main.isFinishing)
    }

    @Test
    fun aFindShownAsksForARatingOnReturn() {
        AppStart.pointSettingsAtStandIns()
        // Built by hand instead of through launchMain so the same controller can pause and resume
        // the activity; runFor(3000) lets launch-time work settle.
        val controller = Robolectric.buildActivity(Main::class.java, Intent(Intent.ACTION_MAIN)).setup()
        AppStart.runFor(3000)
        val main = controller.get()
        // Returning before any find shows no rating dialog.
        controller.pause().resume()
        assertEquals(null, ShadowDialog.getLatestDialog())
        // Reporting a find with a null message opens Finded; the rating dialog is tied to coming
        // back afterwards.
        main.showBannerMessage(null)
        assertEquals(Finded::class.java.name, started(main).component?.className)
        // Simulates a return from Finded, runs posted work for 100 ms, and drops queued intents so
        // later reads see only what the dialog starts.
        fun rating(): Dialog {
            controller.pause().resume()
            AppStart.runFor(100)
            shadowOf(main).clearNextStartedActivities()
            return dialog()
        }
        val first = rating()
        first.click(R.id.notNow)
        assertFalse(first.isShowing)
        controller.pause().resume()
        AppStart.runFor(100)
        // A second return with no new find does not show the dialog again, so the list of shown
        // dialogs still holds one.
        assertEquals(1, ShadowDialog.getShownDialogs().size) // once a find
        main.showBannerMessage(null)
        rating().also { it.click(R.id.submitButton) }.let { assertFalse(it.isShowing) }
        // stars from the user: four or more open the store page, fewer thank
        main.showBannerMessage(null)
        val stars = rating()
        val bar = stars.findViewById<RatingBar>(R.id.ratingBar)!!
        // Calls the listener directly with fromUser true, as a touch on the fifth star would.
        bar.onRatingBarChangeListener.onRatingChanged(bar, 5f, true)
        assertFalse(stars.isShowing)
        assertEquals(market(main), started(main).dataString)
        main.showBannerMessage(null)
        // Two stars is below four, so the dialog thanks with a toast instead of opening the store.
        rating().findViewById<RatingBar>(R.id.ratingBar)!!.let { it.onRatingBarChangeListener.onRatingChanged(it, 2f, true) }
        assertEquals("Thanks for your feedback", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNewerRemoteVersionOffersTheUpdate() {
        // vCode 2 is newer than the app's version, while vCode 1 is not (see menuItemsAndButtons),
        // so the update dialog shows on launch; the property must be set before launchMain.
        val config = File.createTempFile("remote_config", ".json").apply { writeText("{\"vCode\":\"2\"}") }
        System.setProperty("stubs.remoteconfig", config.path)
        try {
            val main = AppStart.launchMain()
            val update = dialog()
            assertFalse(shadowOf(update).isCancelable)
            update.click(R.id.updateButton)
            assertEquals(market(main), started(main).dataString)
        } finally {
            System.clearProperty("stubs.remoteconfig")
            config.delete()
        }
    }
}
