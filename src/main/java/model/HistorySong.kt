package model

/** One find of the history store, as SearchHistoryDbHelper.readHistory reads it back. */
data class HistorySong(
    val urlPhoto: String,
    val iscr: String,
    val title: String,
    val artist: String,
    val spotifyId: String,
    val deezerId: String,
    val youtubeId: String,
    val appleMusicLink: String,
    val findDate: String
)
