// Stands in for the songs the outside services know: reads stubs/data/catalog.json (read by the stand-in
// servers) and synthesises a song's audio from its notes (one sine per note with a short fade).
package stubserver

import com.google.gson.Gson
import java.io.File
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

class CatalogTrack(val id: String, val name: String, val artists: List<String>, val previewUrl: String?, val durationMs: Int)

class CatalogAlbum(val id: String, val name: String, val type: String, val releaseDate: String, val tracks: List<CatalogTrack>)

class CatalogArtist(
    val spotifyId: String, val name: String, val followers: Int, val listeners: Long, val playcount: Long,
    val biography: String, val url: String
)

class CatalogSong(
    val id: String, val title: String, val artist: String, val artists: List<String>, val isrc: String,
    val releaseDate: String, val appleMusicId: String, val genre: String, val album: CatalogAlbum, val artistInfo: CatalogArtist, val artwork: String,
    val color: String, val appleMusicUrl: String, val webUrl: String, val spotifyId: String, val deezerId: String,
    val youtubeId: String,
    /** [frequency in Hz, duration in ms] pairs */
    val notes: List<List<Double>>
) {
    val lengthMs: Int get() = notes.sumOf { it[1].toInt() }
}

object SongCatalog {
    private class CatalogFile(val songs: List<CatalogSong>)

    private const val AMPLITUDE = 0.5 * Short.MAX_VALUE
    private const val FADE_MS = 10.0

    val defaultFile: File get() = File(System.getProperty("stubs.data", "stubs/data") + "/catalog.json")

    fun load(file: File = defaultFile): List<CatalogSong> =
        Gson().fromJson(file.readText(), CatalogFile::class.java).songs

    /** the song's audio from [fromMs] for [lengthMs], 16-bit mono; [noise] adds white noise of that share of full scale */
    fun pcm(song: CatalogSong, sampleRate: Int, fromMs: Int = 0, lengthMs: Int = song.lengthMs - fromMs, noise: Double = 0.0): ShortArray {
        val first = fromMs.toLong() * sampleRate / 1000
        val out = ShortArray((lengthMs.toLong() * sampleRate / 1000).toInt())
        val random = Random(song.id.hashCode() + fromMs)
        var noteStart = 0.0
        var note = 0
        for (i in out.indices) {
            val t = (first + i).toDouble() / sampleRate
            while (note < song.notes.size && t * 1000 >= noteStart + song.notes[note][1]) {
                noteStart += song.notes[note][1]
                note++
            }
            var value = 0.0
            if (note < song.notes.size) {
                val (hz, durationMs) = song.notes[note]
                val intoMs = t * 1000 - noteStart
                val fade = min(1.0, min(intoMs, durationMs - intoMs) / FADE_MS)
                value = AMPLITUDE * fade * sin(2 * PI * hz * t)
            }
            if (noise > 0) value += (random.nextDouble() * 2 - 1) * noise * Short.MAX_VALUE
            out[i] = value.coerceIn(Short.MIN_VALUE.toDouble(), Short.MAX_VALUE.toDouble()).toInt().toShort()
        }
        return out
    }
}
