/*
 * Runs the top-tracks load on the IO dispatcher and returns whatever that load returns.
 */
package app.artist

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ArtistTopTracksFetcher
constructor(private val fragment: ArtistFragment, private val artistId: String) {
	suspend fun fetch(): Any? = withContext(Dispatchers.IO) {
		ArtistTopTracksLoader(fragment, artistId).load()
	}
}
