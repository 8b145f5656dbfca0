/*
 * Robolectric tests that drive the real MainApplication and screens, advancing queued work with
 * AppStart.runFor. They check the stored premium flag after start-up and a log line after a failed
 * request. Test purchases live in a shared list on BillingClient, so the After hook empties it to
 * keep the tests independent.
 */
package app

import android.content.Context
import android.content.Intent
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.obtetec.recognizer.MainApplication
import com.obtetec.recognizer.activities.Finded
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import start.AppStart
import stubserver.SongCatalog

/** The merged classes' app branches that the screens' tests do not reach. */
@RunWith(RobolectricTestRunner::class)
class MergedAppBranchesTest {
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * Reads the premium key straight from the app_preferences file.
     */
    private val premium get() = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).getBoolean("premium", false)

    @After
    fun clear() = BillingClient.testPurchases.clear()

    private fun startUpReadsPremium(): Boolean {
        // onCreate runs again on the existing app, so each call repeats start-up, and runFor gives
        // that work time to finish before the flag is read.
        app.onCreate()
        AppStart.runFor(1000)
        return premium
    }

    /** AppStartupCoroutine → J1_2 5 → queryPurchasesAsync → DispatchTask's purchases result. */
    @Test
    fun startUpWithPurchasesSetsPremiumAndWithoutClearsIt() {
        BillingClient.testPurchases.add(Purchase("premium_monthly"))
        assertTrue(startUpReadsPremium())
        // Starting again with no purchases must turn the flag back to false, which shows that
        // start-up rewrites the flag rather than only setting it.
        BillingClient.testPurchases.clear()
        assertEquals(false, startUpReadsPremium())
    }

    /** Finded's artist request failing goes to TaskDispatcher's Volley error logger. */
    @Test
    fun aFailedArtistRequestIsLogged() {
        AppStart.pointSettingsAtStandIns()
        val song = SongCatalog.load().first()
        val intent = Intent(app, Finded::class.java).putExtra("TITLE", song.title).putExtra("Spotify_ID", song.spotifyId)
        val finded = Robolectric.buildActivity(Finded::class.java, intent).setup().get()
        AppStart.runFor(1000)
        // The log is cleared after the screen's own start-up, so single() sees only the line from
        // the failed request.
        ShadowLog.clear()
        runBlocking { finded.requestAfterDelay("https://api.spotify.com/v1/artists/nobody") }
        AppStart.runFor(1500)
        val logged = ShadowLog.getLogsForTag("TAGD").map { it.msg }
        assertTrue(logged.toString(), logged.single().startsWith("Error: com.android.volley."))
    }
}
