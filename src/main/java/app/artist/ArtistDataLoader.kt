/*
 * Runs the combined artist fetch inside its own coroutine scope, and logs rather than rethrows any
 * Exception it raises.
 */
package app.artist

import android.util.Log
import kotlinx.coroutines.coroutineScope

internal class ArtistDataLoader
constructor(private val fragment: ArtistFragment, private val artistId: String, private val artistName: String) {
	suspend fun load() {
		try {
			coroutineScope {
				ArtistDataCombiner(this, fragment, artistId, artistName).combine()
			}
		} catch (e: Exception) {
			Log.e("Fragment_Artist", "Error loading artist data", e)
		}
	}
}
