/*
 * Drives the application's start-up through four cases. They are: reaching the main screen when
 * consent is not required, applying the stored night mode, the app-open ad rules across launch
 * counts, ad age and premium, and the click counter kept in a JSON file named by stubs.database. A
 * Before step resets the MainApplication flags and an After step clears the property, so state
 * left by one test does not carry into the next.
 */
package com.obtetec.recognizer

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import com.obtetec.recognizer.Helpers.Model
import com.obtetec.recognizer.activities.Main
import com.obtetec.recognizer.activities.registerClickCoroutine
import com.obtetec.recognizer.activities.runUntil
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.*
import org.json.JSONObject
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.shadows.ShadowDialog
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class StartupTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    private val prefs get() = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    @Before
    fun reset() {
        // Each rule checked below depends on these two flags starting from the same values.
        MainApplication.hasShownInitialAd = false
        MainApplication.adsEnabled = true
    }

    @After fun clear() { System.clearProperty("stubs.database") }

    @Test
    fun startupReachesTheMainScreenWithConsentNotRequired() {
        val main = AppStart.launchMain()
        // No night-mode preference is stored, so start-up picks the light mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        assertFalse(Main.keepSplashOnScreen)
        assertNull(ShadowDialog.getLatestDialog())
        // the consent step ended in checkLaunchAndShowAds
        assertEquals(1, prefs.getInt("LaunchCount", 0))
        assertEquals(View.VISIBLE, main.binding.firstLayout.visibility)
        // the interstitial it loaded shows; the callback runs once it is closed
        var closed = false
        main.appComponent.admobInterstitialAds.showAndLoadInterstitialAd(main) { closed = true }
        assertFalse(closed)
        // Pumps up to 2 s until the ad has been closed.
        runUntil(2000) { closed }
        assertTrue(closed)
    }

    @Test
    fun theStoredNightModeIsAppliedAtStart() {
        prefs.edit().putBoolean("isNightModeEnabled", true).commit()
        // Running onCreate again makes the application read the preference just written.
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun appOpenAdRules() {
        // A set-up activity exists before the foreground events below.
        Robolectric.buildActivity(Activity::class.java).setup()
        val ads = app.appOpenAdManager
        // launch counts 0 and 2 skip the first foreground event, once per process
        for ((count, skips) in listOf(0 to true, 1 to false, 2 to true, 3 to false)) {
            // The flag is cleared each round because the skip is taken only once per process.
            MainApplication.hasShownInitialAd = false
            prefs.edit().putInt("LaunchCount", count).commit()
            app.onMoveToForeground()
            assertEquals("LaunchCount $count", skips, MainApplication.hasShownInitialAd)
        }
        MainApplication.adsEnabled = false
        assertNull(ads.appOpenAd)
        // later events: load an ad, then show it; its dismissal loads the next
        app.onMoveToForeground()
        runUntil(2000) { ads.appOpenAd != null }
        assertFalse(ads.isShowing)
        val first = ads.appOpenAd
        app.onMoveToForeground()
        assertTrue(ads.isShowing)
        runUntil(2000) { !ads.isShowing && ads.appOpenAd != null }
        assertNotSame(first, ads.appOpenAd)
        // older than four hours: loaded again instead of shown
        val stale = ads.appOpenAd
        // Moves the load time 18,000,000 ms back, past the four-hour limit of 14,400,000 ms.
        ads.loadTime -= 5 * 3600 * 1000L
        app.onMoveToForeground()
        assertFalse(ads.isShowing)
        runUntil(2000) { ads.appOpenAd !== stale }
        assertTrue(ads.isAdAvailable())
        // premium: nothing is shown
        prefs.edit().putBoolean("premium", true).commit()
        app.onMoveToForeground()
        assertFalse(ads.isShowing)
    }

    @Test
    fun theClickCounterIncreasesTheStoredCount() {
        val store = File.createTempFile("clicks", ".json")
        store.writeText("""{"clicks":{"count":"41","date":"2020-01-01","serial":"S-7"}}""")
        System.setProperty("stubs.database", store.path)
        val main = AppStart.launchMain()
        // The click registration runs on the IO dispatcher while runUntil waits for it to finish.
        val read = CoroutineScope(Dispatchers.IO).async { main.registerClickCoroutine() }
        runUntil(5000) { read.isCompleted }
        // The returned model holds the count as read, before the increment.
        assertEquals("41", (read.getCompleted() as Model).count)
        val clicks = JSONObject(store.readText()).getJSONObject("clicks")
        assertEquals("42", clicks.getString("count"))
        assertEquals("S-7", clicks.getString("serial"))
        // The stored date becomes today's date in yyyy-MM-dd, while the serial is kept.
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(Date()), clicks.getString("date"))
    }
}
