/*
 * Runs Main's recognition flow end to end under Robolectric. A fake microphone plays generated
 * audio, the record button starts capture, and the test pumps the main looper until the result
 * screen opens or the status text changes. feed installs the audio, storeToken decides which
 * recognizer path a test takes, and runUntil polls with a time limit so a stuck flow fails on the
 * asserts that follow instead of hanging. Static fields on Main and the global audio source
 * survive between tests, so they are reset after each one.
 */
package com.obtetec.recognizer.activities

import android.Manifest
import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import com.obtetec.recognizer.Helpers.SearchHistoryDbHelper
import com.obtetec.recognizer.R
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowToast
import start.AppStart
import stubserver.SongCatalog

@RunWith(RobolectricTestRunner::class)
class MainTest {
    /**
     * A getter, so each access reads the application of the test being run.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        ShadowAudioRecord.clearSource()
        Main.isAudioCapturing = false
        Main.spotifyAccessToken = ""
    }

    /** The microphone hears [pcm] (mono, [rate] Hz), paced at about four times real time, then silence. */
    private fun feed(pcm: ShortArray, rate: Int = 48000) {
        // One read position shared by the byte and short readers, so whichever one the recorder
        // uses continues the same stream.
        var position = 0
        fun next(size: Int, put: (Int, Short) -> Unit): Int {
            // Sleeps a quarter of the real duration of the read: 4800 samples at 48000 Hz is 100
            // ms of audio, so 25 ms; very small reads round down to no sleep. Past the end of pcm
            // it writes zeros, the trailing silence.
            Thread.sleep(size * 1000L / rate / 4)
            for (i in 0 until size) put(i, if (position + i < pcm.size) pcm[position + i] else 0)
            // Advances by the full size even past the end, so every read returns a full buffer and
            // never ends the stream.
            position += size
            return size
        }
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                /**
                 * Byte reads get 16-bit little-endian samples: size bytes are size/2 samples, low
                 * byte first, and the result is converted back to bytes; sample 0x1234 becomes
                 * bytes 0x34 then 0x12.
                 */
                override fun readInByteArray(audioData: ByteArray, offset: Int, size: Int, blocking: Boolean) =
                    2 * next(size / 2) { i, v ->
                        audioData[offset + 2 * i] = v.toByte()
                        audioData[offset + 2 * i + 1] = (v.toInt() shr 8).toByte()
                    }

                override fun readInShortArray(audioData: ShortArray, offset: Int, size: Int, blocking: Boolean) =
                    next(size) { i, v -> audioData[offset + i] = v }
            }
        }
    }

    /**
     * commit writes synchronously, so the token is stored before Main launches; tests that skip
     * this take the no-token path.
     */
    private fun storeToken() = app.getSharedPreferences("app_preferences", Context.MODE_PRIVATE).edit()
        .putString("shaztokenfromfb", "developer-token").commit()

    /**
     * Pumps the looper in 100 ms steps until done or the time runs out; it never fails by itself,
     * only the asserts after it do.
     */
    private fun runUntil(ms: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!done() && System.currentTimeMillis() < end) AppStart.runFor(100)
    }

    @Test
    fun launchShowsTheMainScreen() {
        val main = AppStart.launchMain()
        assertEquals(View.VISIBLE, main.binding.recordButton.visibility)
        assertTrue(main.binding.recordButton.isEnabled)
        assertEquals(View.VISIBLE, main.binding.menuButton.visibility)
        assertEquals(View.GONE, main.binding.stopButton.visibility)
        // The splash keep-flag is cleared once launch has finished.
        assertTrue(!Main.keepSplashOnScreen)
        // the first launch shows the tip panel; its close button hides it
        assertEquals(View.VISIBLE, main.binding.firstLayout.visibility)
        main.binding.firstLayoutClose.performClick()
        assertEquals(View.GONE, main.binding.firstLayout.visibility)
    }

    @Test
    fun aCatalogSongHeardReachesFindedAndTheHistory() {
        storeToken()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val song = SongCatalog.load().first()
        // The catalog song with noise added is fed at 48000 Hz, so the match has to survive noise.
        feed(SongCatalog.pcm(song, 48000, 2000, 12000, noise = 0.05))
        val main = AppStart.launchMain()
        main.binding.recordButton.performClick()
        val started = shadowOf(main)
        // Recognition runs off the main thread; peek leaves the intent queued so
        // nextStartedActivity below can still read it. The wait is capped at 60 seconds.
        runUntil(60000) { started.peekNextStartedActivity()?.component?.className == Finded::class.java.name }
        val intent = started.nextStartedActivity
        assertEquals(Finded::class.java.name, intent.component?.className)
        assertEquals(song.title, intent.getStringExtra("TITLE"))
        assertEquals(song.artist, intent.getStringExtra("ARTIST"))
        // The extra key is spelled ISCR and carries the song's isrc.
        assertEquals(song.isrc, intent.getStringExtra("ISCR"))
        // Only requires that some Spotify id other than "0" was passed.
        assertTrue(intent.getStringExtra("Spotify_ID").let { it != null && it != "0" })
        // A successful find is also written to the search history, exactly one row for one find.
        val history = SearchHistoryDbHelper(app).readHistory()
        assertEquals(song.title, history.single().title)
    }

    @Test
    fun withoutATokenTheSecondRecognizerNamesTheSong() {
        // vCode 1 is not newer, so no update dialog covers the screen during the run.
        val config = File.createTempFile("remote_config", ".json").apply { writeText("{\"vCode\":\"1\"}") }
        System.setProperty("stubs.remoteconfig", config.path)
        try {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
            val song = SongCatalog.load()[1]
            // No token is stored, so this run goes through the second recognizer; the audio is
            // 16000 Hz and feed paces it by that rate.
            feed(SongCatalog.pcm(song, 16000, 1000, 8000, noise = 0.05), 16000)
            val main = AppStart.launchMain()
            main.binding.recordButton.performClick()
            val started = shadowOf(main)
            runUntil(60000) { started.peekNextStartedActivity()?.component?.className == Finded::class.java.name }
            val intent = started.nextStartedActivity
            assertEquals(song.title, intent.getStringExtra("TITLE"))
            // On this path the artists are joined with " - ", and the release date and the three
            // service ids are passed through unchanged.
            assertEquals(song.artists.joinToString(" - "), intent.getStringExtra("ARTIST"))
            assertEquals(song.isrc, intent.getStringExtra("ISCR"))
            assertEquals(song.releaseDate, intent.getStringExtra("RELEASE"))
            assertEquals(listOf(song.spotifyId, song.deezerId, song.youtubeId),
                listOf("Spotify_ID", "Deezer_ID", "Youtube_ID").map { intent.getStringExtra(it) })
        } finally {
            System.clearProperty("stubs.remoteconfig")
            config.delete()
        }
    }

    @Test
    fun audioOfNoCatalogSongShowsNoResult() {
        storeToken()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Two summed sines that match no catalog song; 48000 * 12 samples is 12 seconds at 48000
        // Hz.
        feed(ShortArray(48000 * 12) { (Math.sin(it * 0.37) * 3000 + Math.sin(it * 0.011) * 2000).toInt().toShort() })
        val main = AppStart.launchMain()
        main.binding.recordButton.performClick()
        val noResult = main.getString(R.string.no_result)
        runUntil(60000) { main.binding.statusText.text.toString() == noResult }
        assertEquals(noResult, main.binding.statusText.text.toString())
        // No match means the no_result status text and no started activity.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun stopWhileListeningBringsBackTheIdleText() {
        storeToken()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        feed(SongCatalog.pcm(SongCatalog.load().first(), 48000, 2000, 12000, noise = 0.05))
        val main = AppStart.launchMain()
        main.binding.recordButton.performClick()
        // Waits until capture shows the stop button, then lets it record 500 ms before stopping.
        runUntil(10000) { main.binding.stopButton.visibility == View.VISIBLE }
        AppStart.runFor(500)
        main.binding.stopButton.performClick()
        AppStart.runFor(1000)
        assertEquals(main.getString(R.string.tap_to_find), main.binding.statusText.text.toString())
        assertTrue(main.binding.recordButton.isEnabled)
    }

    @Test
    fun deniedPermissionShowsTheSettingsDialog() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val main = AppStart.launchMain()
        main.binding.recordButton.performClick()
        val request = shadowOf(main).lastRequestedPermission
        // Feeds the denial back by hand for the request the click made; -1 is
        // PackageManager.PERMISSION_DENIED.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(-1))
        AppStart.runFor(300)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertNotNull(dialog)
        // Drops intents started earlier, so the next read is the one from the dialog's positive
        // button.
        shadowOf(main).clearNextStartedActivities()
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        AppStart.runFor(100)
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(main).nextStartedActivity.action)
        assertTrue(!Main.isAudioCapturing)
    }

    @Test
    fun noConnectionOnlyShowsTheToast() {
        val main = AppStart.launchMain()
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network counts as no connection; the click shows the toast and leaves the
        // record button enabled.
        shadowOf(manager).setActiveNetworkInfo(null)
        main.binding.recordButton.performClick()
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast())
        assertTrue(main.binding.recordButton.isEnabled)
    }
}
