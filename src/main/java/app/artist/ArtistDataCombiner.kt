/*
 * Starts the top-tracks and description fetches as concurrent children of the given scope, then
 * waits for both to finish.
 */
package app.artist

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class ArtistDataCombiner
constructor(private val scope: CoroutineScope, private val fragment: ArtistFragment, private val artistId: String, private val artistName: String) {
	suspend fun combine(): Any? = run  {
		val topTracks = scope.async {
			ArtistTopTracksFetcher(fragment, artistId).fetch()
		}

		val description = scope.async {
			ArtistDescriptionFetcher(fragment, artistName).fetch()
		}

		topTracks.await()
		// As the last expression of run, this result is what combine returns.
		description.await()
	}
}
