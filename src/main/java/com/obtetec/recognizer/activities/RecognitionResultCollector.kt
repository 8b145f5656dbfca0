/*
 * Routes each result that a recognition session emits to the Main activity. A match fills Main's
 * result intent and song fields, then runs a track search on the IO dispatcher with an "artist
 * title" query. No match and errors are handed back to Main for display. The collector keeps no
 * state of its own; everything it writes lives on Main.
 */
package com.obtetec.recognizer.activities

import android.os.Bundle
import android.util.Log
import app.jalvito.MatchResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * Match copies track data into the intent and starts a lookup. NoMatch defers to handleRecognitionResult
 * on the main thread. MatchError logs the error chain and shows its message.
 */
class RecognitionResultCollector(private val main: Main) : FlowCollector<MatchResult> {
    override suspend fun emit(value: MatchResult) {
        when (value) {
            is MatchResult.Match -> {
                // Main's capture flag is cleared as soon as a match arrives.
                Main.isAudioCapturing = false
                with(main.findedActivityIntent) {
                    // Extras from an earlier result are dropped first, so no key from a previous
                    // match carries over into this one.
                    replaceExtras(Bundle())
                    // Each item overwrites the same keys and song fields, so with several items
                    // the last one wins, and the query below is built from it.
                    for (item in value.items) {
                        // A missing URL becomes an empty string rather than null.
                        val appleMusicURI: String = item.getAppleMusicUrl()?.toURI()?.toString() ?: ""
                        val appleArtworkUri: String = item.getArtworkUrl()?.toURI()?.toString() ?: ""
                        main.songTitle = item.title.toString()
                        main.songArtist = item.artist.toString()
                        with(main.findedActivityIntent) {
                            putExtra("ISCR", item.getIsrc().toString())
                            putExtra("TITLE", main.songTitle)
                            putExtra("ARTIST", main.songArtist)
                            putExtra("APPLEMUSICURL", appleMusicURI)
                            putExtra("APPLEARTWORKURL", appleArtworkUri)
                            // Release and the three service IDs are always set to "0" at this
                            // point.
                            putExtra("RELEASE", "0")
                            putExtra("Spotify_ID", "0")
                            putExtra("Deezer_ID", "0")
                            putExtra("Youtube_ID", "0")
                        }
                    }
                }
                // For artist "A" and title "B" the query is "A B". With no items, it is built from
                // whatever title and artist Main already held.
                val currentQuery = "${main.songArtist} ${main.songTitle}"
                withContext(Dispatchers.IO) {
                    main.searchTrack(currentQuery)
                }
            }
            is MatchResult.NoMatch -> {
                withContext(Dispatchers.Main) {
                    main.handleRecognitionResult(1, false)
                }
            }
            is MatchResult.MatchError -> {
                // Both times are taken back to back, so the two logged values are nearly the same.
                val sessionCreationTime = System.currentTimeMillis()
                val errorTime = System.currentTimeMillis()

                val session = main.currentSession
                val sessionDetails = session::class.qualifiedName
                val catalog = main.catalog
                val catalogDetails = catalog::class.qualifiedName
                val resultType = value::class.qualifiedName
                val errorDetails = value.getError()

                val primaryError = errorDetails
                val causeError = primaryError.cause
                // The chain is followed at most two levels deep; a null cause makes the root null
                // as well.
                val rootCauseError = causeError?.cause

                Log.e("ShazamDebug", """
                                                    Match Error Timeline:
                                                    Session Creation Time: $sessionCreationTime
                                                    Error Time: $errorTime
                                                    
                                                    Session Details:
                                                    - Session Type: $sessionDetails
                                                    - Catalog Type: $catalogDetails
                                                    - Match Result Type: $resultType
                                                    
                                                    Error Chain:
                                                    Primary: $primaryError
                                                    Cause: $causeError
                                                    Root: $rootCauseError
                                                """.trimIndent())

                // Only the primary error's message is shown, and that message may be null.
                main.showErrorMessage(errorDetails.message)
            }
        }
    }
}
