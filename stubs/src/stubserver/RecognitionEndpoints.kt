// Stands in for the two recognition servers: the remote catalog's match endpoint (a signature in a data
// URI) and the second recognizer's identify endpoint (raw PCM audio); both search the catalog songs.
package stubserver

import com.google.gson.JsonElement
import com.google.gson.JsonParser
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64

object RecognitionEndpoints {

    fun catalogMatch(call: StubCall): StubReply {
        if (call.method != "POST") return StubReply.notFound()
        // Any non-blank Bearer token is accepted and never verified, whereas the real recognition
        // service rejects tokens it did not issue.
        val token = call.header("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")
        if (token.isNullOrBlank()) {
            return StubReply.json(mapOf("errors" to listOf(mapOf("status" to "401", "title" to "Unauthorized"))), 401)
        }
        val uri = try {
            dataUri(JsonParser.parseString(String(call.body)))
        } catch (e: Exception) {
            null
        } ?: return StubReply.json(mapOf("errors" to listOf(mapOf("status" to "400", "title" to "No signature"))), 400)
        val frames = try {
            Fingerprint.frames(Base64.getDecoder().decode(uri.substringAfter("base64,")))
        } catch (e: IllegalArgumentException) {
            val exception = mapOf("code" to "sh.001", "message" to "Invalid signature")
            return StubReply.json(mapOf("results" to mapOf("exceptions" to listOf(exception))))
        }
        val hit = Fingerprint.search(frames, StubServer.references)
            ?: return StubReply.json(mapOf("results" to mapOf("matches" to emptyList<Any>()), "resources" to emptyMap<String, Any>()))
        val song = StubServer.songs[hit.index]
        val shazamSong = mapOf(
            "id" to song.id, "type" to "shazam-songs",
            "attributes" to mapOf("type" to "MUSIC", "name" to song.title, "artistName" to song.artist, "shazamUrl" to song.webUrl),
            "relationships" to mapOf("songs" to mapOf("data" to listOf(mapOf("id" to song.appleMusicId, "type" to "songs")))),
            "meta" to mapOf("offsetInSeconds" to hit.offsetSeconds, "speedSkew" to 0.0, "frequencySkew" to 0.0)
        )
        val artwork = mapOf("url" to "${StubServer.base}/images/${song.id}/{w}x{h}bb.jpg", "width" to 1000, "height" to 1000)
        val appleSong = mapOf(
            "id" to song.appleMusicId, "type" to "songs",
            "attributes" to mapOf(
                "name" to song.title, "artistName" to song.artist, "albumName" to song.album.name, "isrc" to song.isrc,
                "url" to song.appleMusicUrl, "genreNames" to listOf(song.genre), "releaseDate" to song.releaseDate,
                "durationInMillis" to song.lengthMs, "artwork" to artwork
            ),
            "relationships" to mapOf("music-videos" to mapOf("data" to emptyList<Any>()))
        )
        return StubReply.json(
            mapOf(
                "results" to mapOf("matches" to listOf(mapOf("id" to song.id))),
                "resources" to mapOf(
                    "shazam-songs" to mapOf(song.id to shazamSong),
                    "songs" to mapOf(song.appleMusicId to appleSong),
                    "music-videos" to emptyMap<String, Any>()
                )
            )
        )
    }

    /** the first string in the JSON tree that is a data URI */
    private fun dataUri(element: JsonElement): String? = when {
        element.isJsonPrimitive && element.asJsonPrimitive.isString -> element.asString.takeIf { it.startsWith("data:") }
        element.isJsonObject -> element.asJsonObject.entrySet().firstNotNullOfOrNull { dataUri(it.value) }
        element.isJsonArray -> element.asJsonArray.firstNotNullOfOrNull { dataUri(it) }
        else -> null
    }

    /**
     * No credentials or request signature are checked, so any POST with audio is answered.
     */
    fun identify(call: StubCall): StubReply {
        if (call.method != "POST") return StubReply.notFound()
        var audio = call.body
        var sampleRate = (call.header("sample-rate") ?: call.query["sample_rate"])?.toIntOrNull() ?: 16000
        if (audio.size > 44 && String(audio, 0, 4) == "RIFF") {
            sampleRate = ByteBuffer.wrap(audio, 24, 4).order(ByteOrder.LITTLE_ENDIAN).int
            audio = audio.copyOfRange(44, audio.size)
        }
        if (audio.size < 2) return status(2004, "Missing audio")
        val pcm = ShortArray(audio.size / 2)
        ByteBuffer.wrap(audio).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm)
        val hit = Fingerprint.search(Fingerprint.frames(Fingerprint.signature(pcm, sampleRate)), StubServer.references)
            ?: return status(1001, "No result")
        val song = StubServer.songs[hit.index]
        val music = mapOf(
            "title" to song.title,
            "artists" to song.artists.map { mapOf("name" to it) },
            "album" to mapOf("name" to song.album.name),
            "release_date" to song.releaseDate,
            "duration_ms" to song.lengthMs,
            "play_offset_ms" to (hit.offsetSeconds * 1000).toInt() + pcm.size * 1000L / sampleRate,
            "score" to 100 * hit.agreeing / maxOf(1, pcm.size * 10 / sampleRate),
            "acrid" to song.id,
            "external_ids" to mapOf("isrc" to song.isrc),
            "external_metadata" to mapOf(
                "spotify" to mapOf(
                    "track" to mapOf("id" to song.spotifyId, "name" to song.title),
                    "album" to mapOf("id" to song.album.id, "name" to song.album.name),
                    "artists" to listOf(mapOf("id" to song.artistInfo.spotifyId, "name" to song.artistInfo.name))
                ),
                "deezer" to mapOf("track" to mapOf("id" to song.deezerId)),
                "youtube" to mapOf("vid" to song.youtubeId)
            )
        )
        return StubReply.json(
            mapOf("status" to statusOf(0, "Success"), "result_type" to 0, "metadata" to mapOf("music" to listOf(music)))
        )
    }

    private fun statusOf(code: Int, message: String) = mapOf("msg" to message, "code" to code, "version" to "1.0")

    private fun status(code: Int, message: String) = StubReply.json(mapOf("status" to statusOf(code, message)))
}
