package app.obtetec.models

/**
 * One track of an album or artist list: its cover, its preview (empty when it has none), its title,
 * its artists joined with " · " and its Spotify id. isPlaying marks the row whose preview plays.
 */
data class TrackItem(
    val imageUrl: String,
    val previewUrl: String,
    val title: String,
    val artists: String,
    val spotifyId: String,
    var isPlaying: Boolean = false
)
