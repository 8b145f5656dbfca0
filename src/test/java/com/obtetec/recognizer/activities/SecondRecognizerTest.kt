/*
 * Drives the no-token recognition path against the local stub server, with a microphone that hears
 * only seeded Gaussian noise, so no song can match. Before each test the remote config points at a
 * vCode 1 file and the microphone is granted. After each test that property is cleared,
 * stubserver.port is set back to the stub server's port, and Main's static state is reset. One
 * test checks the no-result handling and the try-again panel's counters; the other points the port
 * at a closed socket to force a network failure.
 */
package com.obtetec.recognizer.activities

import android.Manifest
import android.view.View
import com.obtetec.recognizer.R
import java.io.File
import java.net.ServerSocket
import java.util.Random
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLog
import start.AppStart
import stubserver.StubServer

/** Without a developer token the record button goes to the second recognizer; here it finds nothing or fails. */
@RunWith(RobolectricTestRunner::class)
class SecondRecognizerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own file, deleted in
     * tearDown.
     */
    private val config = File.createTempFile("remote_config", ".json").apply { writeText("{\"vCode\":\"1\"}") }

    @Before
    fun noTokenAndNoise() {
        System.setProperty("stubs.remoteconfig", config.path)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Seed 9 makes the noise the same on every run; samples have a standard deviation of 3000.
        val random = Random(9)
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInShortArray(audioData: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                    for (i in 0 until size) audioData[offset + i] = (random.nextGaussian() * 3000).toInt().toShort()
                    return size
                }
            }
        }
    }

    @After
    fun tearDown() {
        System.clearProperty("stubs.remoteconfig")
        // Restores the port even when a test changed it, so later tests reach the stub server.
        System.setProperty("stubserver.port", StubServer.port.toString())
        config.delete()
        ShadowAudioRecord.clearSource()
        Main.isAudioCapturing = false
        Main.spotifyAccessToken = ""
    }

    /**
     * Each wait is capped at 30 seconds.
     */
    private fun runUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!done() && System.currentTimeMillis() < end) AppStart.runFor(100)
    }

    @Test
    fun aBodyWithoutMetadataReportsNoResultAndTheSecondTryResetsBothCounters() {
        val main = AppStart.launchMain()
        val noResult = main.getString(R.string.no_result)
        main.binding.recordButton.performClick()
        // the server's no-match body has no "metadata": ParseMetadataTask's malformed-body branch
        runUntil { main.binding.statusText.text.toString() == noResult }
        assertEquals(noResult, main.binding.statusText.text.toString())
        assertEquals(View.VISIBLE, main.binding.secondLayout.visibility)
        // After the first try both the attempt and no-result counters are at 1.
        assertEquals(listOf(1, 1), listOf(main.attemptCount, main.noResultCount))
        // the panel's "try again": the second try resets both counters
        main.binding.secondLayoutStart.performClick()
        // The panel hides on the click and shows again once the second try ends.
        runUntil { main.binding.secondLayout.visibility == View.VISIBLE }
        assertEquals(noResult, main.binding.statusText.text.toString())
        assertEquals(listOf(0, 0), listOf(main.attemptCount, main.noResultCount))
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun anUnreachableServerReportsTheFailureThroughTaskRunnable7() {
        val main = AppStart.launchMain()
        // The socket binds a free port and is closed at once, so nothing listens there and the
        // recognition request fails with a ConnectException.
        System.setProperty("stubserver.port", ServerSocket(0).use { it.localPort }.toString())
        main.binding.recordButton.performClick()
        val failed = main.getString(R.string.recognition_failed)
        runUntil { main.binding.statusText.text.toString() == failed }
        assertEquals(failed, main.binding.statusText.text.toString())
        assertEquals(View.VISIBLE, main.binding.secondLayout.visibility)
        assertTrue(main.binding.recordButton.isEnabled)
        // The error is logged under the onError tag; the assert message prints all the logs when
        // it fails.
        val logged = ShadowLog.getLogsForTag("onError").map { it.msg }
        assertTrue(logged.toString(), logged.any { it.contains("ConnectException") })
    }
}
