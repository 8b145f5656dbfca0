package com.obtetec.recognizer.activities

// Loads the track by Spotify id, or else searches it by ISRC; errors are ignored.
class FetchTrackOrSearchLambda(private val owner: Finded) {
    suspend operator fun invoke() {
        try {
            if (owner.spotifyId.isNotEmpty() && owner.spotifyId != "0") {
                owner.fetchResponse("https://api.spotify.com/v1/tracks/" + owner.spotifyId)
            } else if (owner.isrc.isNotEmpty() && owner.isrc != "0") {
                owner.requestAndAwait("https://api.spotify.com/v1/search?query=isrc%3A" + owner.isrc + "&type=track&offset=0&limit=1")
            }
        } catch (e: Exception) {
        }
    }
}
