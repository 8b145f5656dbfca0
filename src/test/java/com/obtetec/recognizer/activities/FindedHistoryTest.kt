/*
 * Checks the FindedHistory screen. It covers the list and count built from SearchHistoryDbHelper,
 * opening a find in Finded and going back. It also covers the empty view shown when there are no
 * finds.
 */
package com.obtetec.recognizer.activities

import android.view.View
import com.obtetec.recognizer.Helpers.SearchHistoryDbHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import start.AppStart

@RunWith(RobolectricTestRunner::class)
class FindedHistoryTest {
    @Test
    fun listsTheFindsOnePerIsrc() {
        AppStart.pointSettingsAtStandIns()
        val db = SearchHistoryDbHelper(RuntimeEnvironment.getApplication())
        db.addToHistory("", "ISRC1", "First", "A", "s1", "d1", "y1", "am1", "2026-01-01")
        db.addToHistory("", "ISRC2", "Second", "B", "s2", "d2", "y2", "am2", "2026-01-02")
        // This has the same ISRC as the first row, so the list keeps two finds with this newer one
        // first.
        db.addToHistory("", "ISRC1", "First again", "A", "s3", "d3", "y3", "am3", "2026-01-03")
        val history = Robolectric.buildActivity(FindedHistory::class.java).setup().get()
        // Lets the history load and its rows bind before the checks.
        AppStart.runFor(300)

        assertEquals("2 Songs", history.binding.songCount.text.toString())
        assertEquals(View.GONE, history.binding.historyFindsLay.visibility)
        assertEquals(listOf("First again", "Second"), history.adapter!!.songs.map { it.title })
        assertEquals(2, history.binding.recyclerView.childCount)
        // a row opens its find in Finded with the ids stored with it; the arrow goes back
        history.binding.recyclerView.getChildAt(0).performClick()
        val finded = shadowOf(history).nextStartedActivity
        assertEquals(Finded::class.java.name, finded.component?.className)
        // The extra keys are read exactly as Finded receives them, including the ISCR spelling.
        assertEquals(listOf("ISRC1", "First again", "A", "s3", "d3", "y3", "am3"),
            listOf("ISCR", "TITLE", "ARTIST", "Spotify_ID", "Deezer_ID", "Youtube_ID", "APPLEMUSICURL").map { finded.getStringExtra(it) })
        history.binding.arrow.performClick()
        assertTrue(history.isFinishing)
    }

    @Test
    fun noFindsShowsTheEmptyView() {
        // No rows were added, so the empty view shows and the count is zero.
        val history = Robolectric.buildActivity(FindedHistory::class.java).setup().get()
        assertEquals(View.VISIBLE, history.binding.historyFindsLay.visibility)
        assertEquals("0 Songs", history.binding.songCount.text.toString())
    }
}
