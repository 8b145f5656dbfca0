package com.obtetec.recognizer.activities

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * b_2 copies track data into the intent and starts a lookup. c_2 defers to handleRecognitionResult
 * on the main thread. a_2 logs the error chain and shows its message.
 */
class RecognitionResultCollector(private val main: Main) : FlowCollector<B4.j_2> {
    override suspend fun emit(value: B4.j_2) {
        when (value) {
            is B4.j_2.b_2 -> {
                Main.isAudioCapturing = false
                with(main.findedActivityIntent) {
                    extras?.clear()
                    // Every track writes the same keys, so the last track wins. An empty list
                    // leaves songTitle and songArtist from the previous result, and the query
                    // below reuses them.
                    for (track in value.e() as Iterable<*>) {
                        val item = track as B4.k
                        // A missing URL becomes an empty string, so the extra is always present.
                        val appleMusicURI: String = item.d()?.toURI()?.toString() ?: ""
                        val appleArtworkUri: String = item.f()?.toURI()?.toString() ?: ""
                        main.songTitle = item.q().toString()
                        main.songArtist = item.e().toString()
                        with(main.findedActivityIntent) {
                            putExtra("ISCR", item.l().toString())
                            putExtra("TITLE", main.songTitle)
                            putExtra("ARTIST", main.songArtist)
                            putExtra("APPLEMUSICURL", appleMusicURI)
                            putExtra("APPLEARTWORKURL", appleArtworkUri)
                            // These keys always get the fixed string "0" at this point.
                            putExtra("RELEASE", "0")
                            putExtra("Spotify_ID", "0")
                            putExtra("Deezer_ID", "0")
                            putExtra("Youtube_ID", "0")
                        }
                    }
                }
                // Artist "A" and title "B" give the query "A B".
                val currentQuery = "${main.songArtist} ${main.songTitle}"
                // searchTrack runs on the IO dispatcher instead of the collecting thread.
                withContext(Dispatchers.IO) {
                    FirebaseHelper.searchTrack(main, currentQuery)
                }
            }
            is B4.j_2.c_2 -> {
                withContext(Dispatchers.Main) {
                    main.handleRecognitionResult(1, false)
                }
            }
            is B4.j_2.a_2 -> {
                val sessionCreationTime = System.currentTimeMillis()
                val errorTime = System.currentTimeMillis()

                val session = main.currentSession
                val sessionDetails = session::class.qualifiedName
                val catalog = main.catalog
                val catalogDetails = catalog::class.qualifiedName
                val resultType = value::class.qualifiedName
                val errorDetails = value.e()

                val primaryError = errorDetails
                // Walks at most two causes down. A missing cause leaves the later entries null,
                // and they are logged as "null".
                val causeError = primaryError.cause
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

                // The message may be null and is passed on unchanged.
                main.showErrorMessage(errorDetails.message)
            }
        }
    }
}
