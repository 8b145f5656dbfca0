package app.artist

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class ArtistDataCombiner
constructor(private val nav: CoroutineScope, private val item: ArtistFragment, private val name: String, private val itemName: String) {
	suspend fun combine(): Any? = run  {
		// Both fetches start before either is awaited, so they run concurrently. The result is the
		// description's.
		val topTracksFetcher = nav.async {
			ArtistTopTracksFetcher(item, name).fetch()
		}

		val artistDescriptionFetcher = nav.async {
			ArtistDescriptionFetcher(item, itemName).fetch()
		}

		topTracksFetcher.await()
		artistDescriptionFetcher.await()
	}
}
