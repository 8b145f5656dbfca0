/*
 * Stores recognized songs in a single SQLite table and reads them back as HistorySong objects.
 * addToHistory appends one row per call. readHistory walks the rows backwards from the cursor's
 * end and keeps only the first row met for each iscr, so among duplicates the row nearest the end
 * wins. historySongs simply reruns that read. Schema changes go through DATABASE_VERSION; raising
 * it makes onUpgrade drop and rebuild the table.
 */
package com.obtetec.recognizer.Helpers

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import model.HistorySong

class SearchHistoryDbHelper(context: Context) :

    SQLiteOpenHelper(context, "search_history", null, DATABASE_VERSION) {

    /**
     * Every call inserts a new row, even when the iscr is already stored; duplicates are filtered
     * when reading in readHistory.
     */
    fun addToHistory(
        urlPhoto: String?,
        iscr: String?,
        title: String?,
        artist: String?,
        spotify_id: String?,
        deezer_id: String?,
        youtube_id: String?,
        apple_music :String?,
        findDate: String?

    ): Boolean {
        val db = writableDatabase
        val contentValues = ContentValues().apply {
            put(COL_URL_PHOTO, urlPhoto)
            put(COL_ISCR, iscr)
            put(COL_TITLE, title)
            put(COL_ARTIST, artist)
            put(COL_SPOTIFY_ID, spotify_id)
            put(COL_DEEZER_ID, deezer_id)
            put(COL_YOUTUBE_ID, youtube_id)
            put(COL_APPLE_MUSIC, apple_music)
            put(COL_FIND_DATE, findDate)


        }
        // _id is not supplied, so SQLite assigns it as the INTEGER PRIMARY KEY; insert returns -1
        // on failure, which maps to false here.
        val result = db.insert(TABLE_NAME, null, contentValues)
        return result != -1L
    }


    /**
     * Recomputed on every access: each read runs a full query and a dedup pass.
     */
    val historySongs: ArrayList<HistorySong> get() = readHistory()

    fun readHistory(): ArrayList<HistorySong> {
        val songs = ArrayList<HistorySong>()
        val db = writableDatabase
        // Use try-with-resources for safe cursor handling
        db.rawQuery("SELECT * FROM $TABLE_NAME", null).use { cursor ->
            try {
                // contains scans the list, so the dedup work grows with the square of the row
                // count.
                val seenIscr = ArrayList<String>()
                // Reads from the last row backwards; for example, rows A(iscr X), B(Y), C(X) yield
                // [C, B] because X is already seen when A is reached.
                if (cursor.moveToLast()) {
                    do {
                        try {
                            val columnIndex = cursor.getColumnIndexOrThrow(COL_ISCR)
                            val iscr = cursor.getString(columnIndex)

                            // iscr is the dedup key; a row whose iscr is already in seenIscr is
                            // skipped entirely.
                            if (!seenIscr.contains(iscr)) {
                                seenIscr.add(iscr)
                                // Fetch all columns
                                val id = cursor.getInt(cursor.getColumnIndexOrThrow(COL_ID))
                                // Null text columns become empty strings.
                                val urlPhoto = cursor.getString(cursor.getColumnIndexOrThrow(COL_URL_PHOTO)) ?: ""
                                val title = cursor.getString(cursor.getColumnIndexOrThrow(COL_TITLE)) ?: ""
                                val artist = cursor.getString(cursor.getColumnIndexOrThrow(COL_ARTIST)) ?: ""

                                // Fetching the Service IDs
                                val spotifyId = cursor.getString(cursor.getColumnIndexOrThrow(COL_SPOTIFY_ID)) ?: ""
                                val deezerId = cursor.getString(cursor.getColumnIndexOrThrow(COL_DEEZER_ID)) ?: ""
                                val youtubeId = cursor.getString(cursor.getColumnIndexOrThrow(COL_YOUTUBE_ID)) ?: ""
                                val appleMusic = cursor.getString(cursor.getColumnIndexOrThrow(COL_APPLE_MUSIC)) ?: ""

                                val findDate = cursor.getString(cursor.getColumnIndexOrThrow(COL_FIND_DATE)) ?: ""

                                // Map to the new HistorySong class
                                songs.add(
                                    HistorySong(
                                        urlPhoto = urlPhoto,
                                        iscr = iscr,
                                        title = title,
                                        artist = artist,
                                        spotifyId = spotifyId,
                                        deezerId = deezerId,
                                        youtubeId = youtubeId,
                                        appleMusicLink = appleMusic,
                                        findDate = findDate
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            // A failing row is logged and skipped, and the loop moves on to the
                            // previous row.
                            Log.e("DatabaseHelper", "Error reading cursor row", e)
                        }
                    } while (cursor.moveToPrevious())
                }
            } catch (e: Exception) {
                // An error outside a single row stops the walk but still returns the songs
                // collected so far.
                Log.e("DatabaseHelper", "Error in readHistory", e)
            }
        }
        // Closes the helper's connection; the next writableDatabase call opens it again.
        db.close()
        return songs
    }

    override fun onCreate(sqLiteDatabase: SQLiteDatabase) {
        // These column names must match the COL_ constants, which readHistory resolves with
        // getColumnIndexOrThrow.
        sqLiteDatabase.execSQL(
            "CREATE TABLE $TABLE_NAME (_id INTEGER PRIMARY KEY, urlPhoto TEXT, iscr TEXT, title TEXT, artist TEXT, spotify_id TEXT, deezer_id TEXT, youtube_id TEXT, apple_music TEXT, findDate TEXT)"
        )
    }

    override fun onUpgrade(sqLiteDatabase: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        try {
            // Dropping the table discards all stored history before it is recreated.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS search_history")
            onCreate(sqLiteDatabase)
        } catch (e: Exception) {
        }
    }

    companion object {
        /**
         * Raising this value makes existing installs run onUpgrade.
         */
        private const val DATABASE_VERSION = 1
        private const val TABLE_NAME = "search_history"
        private const val COL_ID = "_id"
        private const val COL_URL_PHOTO = "urlPhoto"
        private const val COL_ISCR = "iscr"
        private const val COL_TITLE = "title"
        private const val COL_ARTIST = "artist"
        private const val COL_SPOTIFY_ID = "spotify_id"
        private const val COL_DEEZER_ID = "deezer_id"
        private const val COL_YOUTUBE_ID = "youtube_id"
        private const val COL_APPLE_MUSIC = "apple_music"
        private const val COL_FIND_DATE = "findDate"
    }
}
