/*
 * Runs the remote configuration check against a JSON file named by the stubs.remoteconfig system
 * property and checks what the check writes to app_preferences. check sets or clears that
 * property, takes the manager from the Koin context and waits up to 5 seconds for the coroutine's
 * result.
 */
package com.obtetec.recognizer

import android.content.Context
import android.net.ConnectivityManager
import com.obtetec.recognizer.Helpers.koin.AppKoinComponent
import com.obtetec.recognizer.activities.runUntil
import java.io.File
import kotlinx.coroutines.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RemoteConfigManagerTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)

    /**
     * Clearing the property after each test keeps one test's file out of the next test.
     */
    @After fun clear() { System.clearProperty("stubs.remoteconfig") }

    private fun check(config: String?): Boolean {
        if (config == null) System.clearProperty("stubs.remoteconfig")
        else System.setProperty("stubs.remoteconfig", File.createTempFile("remote", ".json").apply { writeText(config) }.path)
        val manager = GlobalContext.get().get<AppKoinComponent>().remoteConfiguration
        // The check runs on the main dispatcher, and runUntil drives it until the deferred result
        // has completed.
        val result = CoroutineScope(Dispatchers.Main).async { manager.checkRemoteConfigAsync() }
        runUntil(5000) { result.isCompleted }
        return result.getCompleted()
    }

    @Test
    fun onlineTheFetchedValuesAreStored() {
        assertTrue(check("""{"vCode": "12", "shazTok": "true"}"""))
        assertEquals(12, prefs.getInt("fbversioncode", 0))
        assertTrue(prefs.getBoolean("isshowtokenfromfb", false))
        assertEquals("true", prefs.getString("shaztokenfromfb", null))
        // With no file the check still succeeds and overwrites the values stored just before.
        assertTrue(check(null))
        assertEquals(1, prefs.getInt("fbversioncode", 0))
        assertFalse(prefs.getBoolean("isshowtokenfromfb", true))
        assertEquals("stub-developer-token", prefs.getString("shaztokenfromfb", null))
    }

    @Test
    fun offlineAFailedFetchOrABadVersionCodeStoreNothing() {
        // A version code that is not a whole number fails the whole check.
        assertFalse(check("""{"vCode": "1.2", "shazTok": "token"}"""))
        assertFalse(check("not json"))
        // With no active network the check fails even without a config file.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        assertFalse(check(null))
        assertTrue(listOf("fbversioncode", "isshowtokenfromfb", "shaztokenfromfb").none(prefs::contains))
    }
}
