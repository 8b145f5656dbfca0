/*
 * Checks that SearchHistoryDbHelper keeps one row per ISRC, replacing an older find with the newer
 * one and listing the newest first.
 */
package com.obtetec.recognizer.Helpers

import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import android.app.Application
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SearchHistoryDbHelperTest {

    @Test
    fun historyKeepsOneRowPerIsrcNewestFirst() {
        val db = SearchHistoryDbHelper(RuntimeEnvironment.getApplication())
        db.addToHistory("u1", "ISRC1", "First", "A", "s1", "d1", "y1", "am1", "2026-01-01")
        db.addToHistory(null, "ISRC2", "Second", "B", null, null, null, null, "2026-01-02")
        // This has the same ISRC as the first find, so that row takes all the new values and moves
        // to the front.
        db.addToHistory("u3", "ISRC1", "First again", "A", "s3", "d3", "y3", "am3", "2026-01-03")

        val songs = db.readHistory()

        assertEquals(listOf("First again", "Second"), songs.map { it.title })
        assertEquals("s3", songs[0].spotifyId)
        // The null fields of the second find read back as empty strings.
        assertEquals("", songs[1].urlPhoto)
        assertEquals("", songs[1].appleMusicLink)
    }
}
