package com.obtetec.recognizer.activities

import android.app.Activity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun opensWithItsRows() {
        AppStart.pointSettingsAtStandIns()
        val settings = Robolectric.buildActivity(Settings::class.java).setup().get()

        assertEquals("App Version : 2.7.9.1", settings.binding.versionText.text.toString())
        assertEquals(View.VISIBLE, settings.binding.nightModeSwitch.visibility)
        assertEquals(View.GONE, settings.binding.manageButton.visibility)
    }

    @Test
    fun itsRowsOpenTheFourPages() {
        AppStart.pointSettingsAtStandIns()
        val rows = listOf<Pair<(Settings) -> View, Class<out Activity>>>(
            { s: Settings -> s.binding.helpText } to NewFeature::class.java,
            { s: Settings -> s.binding.favoritesRow } to Favorites::class.java,
            { s: Settings -> s.binding.privacyPolicyRow } to Privacy_Policy::class.java,
            { s: Settings -> s.binding.termsOfUseRow } to TermsOfUse::class.java
        )
        for ((row, page) in rows) {
            val settings = Robolectric.buildActivity(Settings::class.java).setup().get()
            row(settings).performClick()
            val intent = shadowOf(settings).nextStartedActivity
            assertEquals(page.name, intent.component?.className)
            assertTrue(settings.isFinishing)
            val opened = Robolectric.buildActivity(page, intent).setup().get()
            assertTrue(page.name, AppStart.texts(opened.window.decorView).size >= 2)
        }
    }
}
