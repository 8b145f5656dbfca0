/*
 * Runs the description load on the IO dispatcher and returns whatever that load returns.
 */
package app.artist

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ArtistDescriptionFetcher
constructor(private val fragment: ArtistFragment, private val artistName: String) {
	suspend fun fetch(): Any? = withContext(Dispatchers.IO) {
		ArtistDescriptionLoader(fragment, artistName).load()
	}
}
