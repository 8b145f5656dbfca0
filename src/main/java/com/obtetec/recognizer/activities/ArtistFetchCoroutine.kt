/*
 * Builds the Spotify artist endpoint for one id and hands it to the activity's delayed request.
 */
package com.obtetec.recognizer.activities

class ArtistFetchCoroutine(private val activity: Finded, private val id : String) {

    suspend fun run() {
        val artistUrl = "https://api.spotify.com/v1/artists/$id"
        activity.requestAfterDelay(artistUrl)
    }

}
