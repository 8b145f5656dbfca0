package com.obtetec.recognizer.activities

// Loads the Spotify track that matches the current Spotify id.
class TrackFetchLambda(private val owner: Finded) {
    suspend operator fun invoke() {
        owner.fetchResponse("https://api.spotify.com/v1/tracks/" + owner.spotifyId)
    }
}
