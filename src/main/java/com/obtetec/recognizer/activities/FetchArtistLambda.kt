package com.obtetec.recognizer.activities

// Requests the Spotify artist with the given id.
class FetchArtistLambda(private val owner: Finded, private val artistId: String) {
    suspend operator fun invoke() {
        owner.requestAfterDelay("https://api.spotify.com/v1/artists/" + artistId)
    }
}
