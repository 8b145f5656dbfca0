/*
 * Opens the Settings activity under Robolectric and checks what its rows show and start. Each test
 * builds a fresh Settings and reads the started intent from its shadow. Preferences are written
 * with commit before the activity is built, so its setup sees them. Static values a test changes
 * are set back in finally, and the night-mode test runs through both modes so it ends on the
 * default one.
 */
package com.obtetec.recognizer.activities

import J2.T_2
import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import com.obtetec.recognizer.R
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Same preferences file and name that MainTest writes the token into.
     */
    private val prefs get() = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
    private fun settings() = Robolectric.buildActivity(Settings::class.java).setup().get()

    @Test
    fun opensWithItsRows() {
        AppStart.pointSettingsAtStandIns()
        val settings = Robolectric.buildActivity(Settings::class.java).setup().get()

        assertEquals("App Version : 2.7.9.1", settings.binding.versionText.text.toString())
        assertEquals(View.VISIBLE, settings.binding.nightModeSwitch.visibility)
        // With no premium flag stored the manage button stays hidden, and with the default privacy
        // option so does the consent row.
        assertEquals(View.GONE, settings.binding.manageButton.visibility)
        assertEquals(View.GONE, settings.binding.consentLayout.visibility)
    }

    @Test
    fun premiumAndARequiredConsentUpdateChangeTheirRows() {
        prefs.edit().putBoolean("premium", true).commit()
        // Option 3 applies only while the activity is built and is set back to 2 in finally, since
        // the field is static and would leak into later tests; with 3 the consent row shows.
        T_2.privacyOptions = 3
        val settings = try { settings() } finally { T_2.privacyOptions = 2 }
        assertEquals(View.VISIBLE, settings.binding.consentLayout.visibility)
        assertEquals("subscription active", settings.binding.subscriptionText.text.toString())
        assertEquals(settings.getColor(R.color.green), settings.binding.subscriptionText.currentTextColor)
        // Manage opens the subscription page and finishes Settings.
        settings.binding.manageButton.performClick()
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(settings).nextStartedActivity.component?.className)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun shareRateAndContactRows() {
        val settings = settings()
        settings.binding.shareRow.performClick()
        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Expected values come from MessageResouces rather than literals, so the test follows them
        // if they change.
        @Suppress("DEPRECATION")
        assertEquals(MessageResouces.messageToSend, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        settings.binding.rateAppRow.performClick()
        assertEquals(MessageResouces.googlePlayLink, shadowOf(settings).nextStartedActivity.dataString)
        // With checkActivities(true), starting an intent that no activity resolves throws, and the
        // row turns that into the toast.
        shadowOf(app).checkActivities(true) // nothing handles the contact's mailto link
        settings.binding.contactRow.performClick()
        assertEquals("No browser found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun nightModeSwitchStoresAndAppliesTheOtherMode() {
        // The second pass depends on the first: after the first click stores true, the new
        // Settings opens with the switch checked, and clicking it stores false and applies
        // MODE_NIGHT_NO.
        for ((night, mode) in listOf(true to AppCompatDelegate.MODE_NIGHT_YES, false to AppCompatDelegate.MODE_NIGHT_NO)) {
            val settings = settings()
            assertEquals(!night, settings.binding.nightModeSwitch.isChecked)
            settings.binding.nightModeSwitch.performClick()
            // The default of !night makes the check fail if nothing was stored.
            assertEquals(night, prefs.getBoolean("isNightModeEnabled", !night))
            assertEquals(mode, AppCompatDelegate.getDefaultNightMode())
        }
    }

    @Test
    fun notificationSwitchWithAndWithoutPermission() {
        val channel = Notification.ongoingNotificationChannelId
        val manager = app.getSystemService(NotificationManager::class.java)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        var settings = settings()
        settings.binding.notificationSwitch.performClick()
        // With the permission, switching on creates the ongoing channel at low importance and
        // switching off deletes it.
        assertEquals(NotificationManager.IMPORTANCE_LOW, manager.getNotificationChannel(channel).importance)
        settings.binding.notificationSwitch.performClick()
        assertNull(manager.getNotificationChannel(channel))
        // denied: the switch goes off and the dialog's OK opens the app's notification settings
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        settings = settings()
        settings.binding.notificationSwitch.performClick()
        val request = shadowOf(settings).lastRequestedPermission
        // -1 is PackageManager.PERMISSION_DENIED; the denial leaves the switch off and no channel
        // created.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        assertFalse(settings.binding.notificationSwitch.isChecked)
        assertNull(manager.getNotificationChannel(channel))
        // btnYes on the dialog shown after the denial opens this app's notification settings.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnYes).performClick()
        val opened = shadowOf(settings).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS, opened.action)
        assertEquals(app.packageName, opened.getStringExtra(android.provider.Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun itsRowsOpenTheFourPages() {
        AppStart.pointSettingsAtStandIns()
        // Each pair is a row getter and the page class that row must start.
        val rows = listOf<Pair<(Settings) -> View, Class<out Activity>>>(
            { s: Settings -> s.binding.helpText } to NewFeature::class.java,
            { s: Settings -> s.binding.favoritesRow } to Favorites::class.java,
            { s: Settings -> s.binding.privacyPolicyRow } to Privacy_Policy::class.java,
            { s: Settings -> s.binding.termsOfUseRow } to TermsOfUse::class.java
        )
        for ((row, page) in rows) {
            // A new Settings is built for each row, because every row click finishes the activity.
            val settings = Robolectric.buildActivity(Settings::class.java).setup().get()
            row(settings).performClick()
            val intent = shadowOf(settings).nextStartedActivity
            assertEquals(page.name, intent.component?.className)
            assertTrue(settings.isFinishing)
            // Starts the page with the received intent and requires at least two entries from
            // AppStart.texts on its decor view, so the page is not blank.
            val opened = Robolectric.buildActivity(page, intent).setup().get()
            assertTrue(page.name, AppStart.texts(opened.window.decorView).size >= 2)
        }
    }
}
