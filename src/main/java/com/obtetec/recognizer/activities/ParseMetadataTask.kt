/*
 * Reads the JSON body of a recognition response and copies the fields of the first music match
 * into Main and its result intent. It then searches for "artist title" on the IO dispatcher.
 * readTrack fills the fields and putIntentExtras sends them, so readTrack must run first. If the
 * body cannot be parsed, or it has no metadata object, a JSONException reports result code 1 to
 * handleRecognitionResult on the main dispatcher.
 */
package com.obtetec.recognizer.activities

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import recognition.RecognitionResponse

class ParseMetadataTask(
    private val response: RecognitionResponse,
    private var isrc: String?,
    private val mainActivity: Main,
    private var releaseDate: String?,
    private var spotifyId: String?,
    private var deezerId: String?,
    private var youtubeId: String?
) {

    suspend fun run() {
        try {
            val jsonObject = JSONObject(response.body)
            val metadata = jsonObject.getJSONObject("metadata")
            // With no music key it returns at once: no search and no result callback.
            if (!metadata.has("music")) {
                return
            }
            val musicArray = metadata.getJSONArray("music")
            if (musicArray.length() > 0) {
                val firstTrack = musicArray[0] as JSONObject
                Log.d("acrcloud metadata ", firstTrack.toString())

                readTrack(firstTrack)
                putIntentExtras()
            }

            // This runs even when the music array is empty, and then it searches with whatever
            // artist and title Main already holds.
            withContext(Dispatchers.IO) {
                mainActivity.searchTrack(
                    "${mainActivity.songArtist} ${mainActivity.songTitle}"
                )
            }
        } catch (e: JSONException) {
            // After two or more attempts the no-result and attempt counters go back to zero before
            // the failure is reported.
            if (mainActivity.attemptCount >= 2) {
                mainActivity.noResultCount = 0
                mainActivity.attemptCount = 0
            }

            withContext(Dispatchers.Main) {
                mainActivity.handleRecognitionResult(1, true)
            }
        }
    }

    /**
     * Each field has its own try, so a missing or mistyped key leaves only that field at its
     * earlier value. Title and artist are written straight into Main. isrc, releaseDate and the
     * ids are this object's own fields and reach the intent only through putIntentExtras.
     */
    private fun readTrack(track: JSONObject) {
        try {
            isrc = track
                .getJSONObject("external_ids")
                .getString("isrc")
        } catch (ignored: Exception) {
        }

        try {
            mainActivity.songTitle = track.getString("title")
        } catch (ignored: Exception) {
        }

        try {
            val artistsArray = track.getJSONArray("artists")
            val count = artistsArray.length()
            for (i in 0 until count) {
                val artist = artistsArray.getJSONObject(i)
                // Names are joined with " - ": artists A, B, C give "A - B - C". A failure partway
                // keeps the names joined so far.
                mainActivity.songArtist = if (i == 0) {
                    artist.getString("name")
                } else {
                    "${mainActivity.songArtist} - ${artist.getString("name")}"
                }
            }
        } catch (ignored: Exception) {
        }

        try {
            releaseDate = track.getString("release_date")
        } catch (ignored: Exception) {
        }

        try {
            spotifyId = track
                .getJSONObject("external_metadata")
                .getJSONObject("spotify")
                .getJSONObject("track")
                .getString("id")
            Log.d("spotify id", spotifyId!!)
        } catch (ignored: Exception) {
        }

        try {
            deezerId = track
                .getJSONObject("external_metadata")
                .getJSONObject("deezer")
                .getJSONObject("track")
                .getString("id")
        } catch (ignored: Exception) {
        }

        try {
            youtubeId = track
                .getJSONObject("external_metadata")
                .getJSONObject("youtube")
                .getString("vid")
        } catch (ignored: Exception) {
        }
    }

    private fun putIntentExtras() {
        mainActivity.findedActivityIntent.putExtra("ISCR", isrc)
        mainActivity.findedActivityIntent.putExtra("TITLE", mainActivity.songTitle)
        mainActivity.findedActivityIntent.putExtra("ARTIST", mainActivity.songArtist)
        mainActivity.findedActivityIntent.putExtra("RELEASE", releaseDate)
        mainActivity.findedActivityIntent.putExtra("Spotify_ID", spotifyId)
        mainActivity.findedActivityIntent.putExtra("Deezer_ID", deezerId)
        mainActivity.findedActivityIntent.putExtra("Youtube_ID", youtubeId)
        // APPLEMUSICURL is always the fixed string "0".
        mainActivity.findedActivityIntent.putExtra("APPLEMUSICURL", "0")
    }
}
