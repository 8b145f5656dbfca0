// Stands in for the Spotify Web API (token, search, tracks, artists, top tracks, albums) and Last.fm's
// artist.getInfo, answering from the catalog songs.
package stubserver

import java.util.Base64

object SpotifyEndpoints {
    private class Track(val song: CatalogSong, val track: CatalogTrack, val number: Int)

    private fun tracks(): List<Track> = StubServer.songs.flatMap { song ->
        song.album.tracks.mapIndexed { index, track -> Track(song, track, index + 1) }
    }

    private fun artistId(song: CatalogSong, name: String) =
        if (name == song.artistInfo.name) song.artistInfo.spotifyId else "ar" + Integer.toHexString(name.hashCode())

    private fun artistRef(song: CatalogSong, name: String): Map<String, Any> {
        val id = artistId(song, name)
        return mapOf(
            "id" to id, "name" to name, "type" to "artist", "uri" to "spotify:artist:$id",
            "external_urls" to mapOf("spotify" to "https://open.spotify.com/artist/$id")
        )
    }

    private fun images(key: String) = listOf(640, 300, 64).map {
        mapOf("url" to StubServer.imageUrl(key, it), "width" to it, "height" to it)
    }

    private fun album(song: CatalogSong) = mapOf(
        "id" to song.album.id, "name" to song.album.name, "album_type" to song.album.type, "type" to "album",
        "release_date" to song.album.releaseDate, "release_date_precision" to "day",
        "total_tracks" to song.album.tracks.size, "images" to images(song.id),
        "artists" to listOf(artistRef(song, song.artistInfo.name)), "uri" to "spotify:album:${song.album.id}",
        "external_urls" to mapOf("spotify" to "https://open.spotify.com/album/${song.album.id}")
    )

    private fun simpleTrack(t: Track): MutableMap<String, Any?> = mutableMapOf(
        "id" to t.track.id, "name" to t.track.name, "type" to "track", "track_number" to t.number,
        "duration_ms" to t.track.durationMs, "explicit" to false,
        "preview_url" to t.track.previewUrl?.let { StubServer.base + it },
        "artists" to t.track.artists.map { artistRef(t.song, it) }, "uri" to "spotify:track:${t.track.id}",
        "external_urls" to mapOf("spotify" to "https://open.spotify.com/track/${t.track.id}")
    )

    private fun fullTrack(t: Track) = simpleTrack(t).apply {
        put("album", album(t.song))
        put("external_ids", mapOf("isrc" to isrc(t)))
        put("popularity", if (t.track.id == t.song.spotifyId) 72 else 40 - t.number)
    }

    /** the song's own track has the song's ISRC; the album's other tracks get one made from it */
    private fun isrc(t: Track) =
        if (t.track.id == t.song.spotifyId) t.song.isrc else t.song.isrc.dropLast(2) + "%02d".format(50 + t.number)

    private fun matches(t: Track, words: List<String>): Boolean {
        val text = (listOf(t.track.name, t.song.album.name) + t.track.artists).joinToString(" ").lowercase()
        return words.all { word ->
            when {
                word.startsWith("isrc:") -> isrc(t) == word.removePrefix("isrc:").uppercase()
                else -> text.contains(word.substringAfter(':'))
            }
        }
    }

    fun spotify(call: StubCall): StubReply {
        val p = call.path
        if (call.host.startsWith("accounts.")) return token(call)
        // GET requests are answered without looking at the Authorization header, whereas the
        // Spotify Web API answers 401 to a request that lacks a valid Bearer token.
        if (call.method != "GET" || p.firstOrNull() != "v1" || p.size < 2) return StubReply.notFound()
        val all = tracks()
        return when (p[1]) {
            "search" -> {
                val words = (call.query["q"] ?: call.query["query"]).orEmpty().lowercase().split(' ')
                    .filter { word -> word.any { it.isLetterOrDigit() } }
                if (words.isEmpty()) return error(400, "No search query")
                val offset = call.query["offset"]?.toIntOrNull() ?: 0
                // Any limit is taken as given, but the Spotify Web API allows at most 50 items per
                // search page.
                val limit = call.query["limit"]?.toIntOrNull() ?: 20
                val found = all.filter { matches(it, words) }
                val items = found.drop(offset).take(limit).map { fullTrack(it) }
                StubReply.json(
                    mapOf("tracks" to mapOf("href" to "https://api.spotify.com/v1/search", "items" to items,
                        "limit" to limit, "offset" to offset, "total" to found.size))
                )
            }
            "tracks" -> all.firstOrNull { it.track.id == p.getOrNull(2) }?.let { StubReply.json(fullTrack(it)) } ?: missing()
            "albums" -> {
                val song = StubServer.songs.firstOrNull { it.album.id == p.getOrNull(2) } ?: return missing()
                val items = all.filter { it.song === song }.map { simpleTrack(it) }
                // The album's tracks always come back as one page with limit 50 and offset 0,
                // whatever the query asks for, while Spotify honours both parameters.
                val page = mapOf("items" to items, "total" to items.size, "limit" to 50, "offset" to 0)
                if (p.getOrNull(3) == "tracks") StubReply.json(page) else StubReply.json(album(song) + ("tracks" to page))
            }
            "artists" -> artist(p.getOrNull(2).orEmpty(), p.getOrNull(3), all)
            else -> StubReply.notFound()
        }
    }

    private fun artist(id: String, part: String?, all: List<Track>): StubReply {
        val onTracks = all.filter { t -> t.track.artists.any { artistId(t.song, it) == id } }
        if (onTracks.isEmpty()) return missing()
        if (part == "top-tracks") {
            // Every track the artist appears on is listed, while Spotify's top-tracks endpoint
            // returns at most ten.
            return StubReply.json(mapOf("tracks" to onTracks.sortedByDescending { fullTrack(it)["popularity"] as Int }.map { fullTrack(it) }))
        }
        if (part != null) return StubReply.notFound()
        val first = onTracks.first()
        val name = first.track.artists.first { artistId(first.song, it) == id }
        val info = first.song.artistInfo.takeIf { it.spotifyId == id }
        return StubReply.json(
            artistRef(first.song, name) + mapOf(
                "followers" to mapOf("href" to null, "total" to (info?.followers ?: 0)),
                "genres" to listOf(first.song.genre.lowercase()), "images" to images(id),
                "popularity" to (info?.let { 60 } ?: 10)
            )
        )
    }

    private fun token(call: StubCall): StubReply {
        if (call.method != "POST" || call.path != listOf("api", "token")) return StubReply.notFound()
        val form = StubCall.parseForm(String(call.body))
        if (form["grant_type"] != "client_credentials") return StubReply.json(mapOf("error" to "unsupported_grant_type"), 400)
        // Tokens are issued to any client. The Authorization header or the form credentials only
        // go into the token text and are never checked, whereas Spotify's accounts service rejects
        // unknown clients.
        val client = call.header("Authorization") ?: (form["client_id"] + ":" + form["client_secret"])
        val token = Base64.getUrlEncoder().withoutPadding().encodeToString("$client:${System.nanoTime()}".toByteArray())
        return StubReply.json(mapOf("access_token" to "BQ$token", "token_type" to "Bearer", "expires_in" to 3600))
    }

    private fun missing() = error(404, "Non existing id")

    private fun error(status: Int, message: String) =
        StubReply.json(mapOf("error" to mapOf("status" to status, "message" to message)), status)

    fun lastFm(call: StubCall): StubReply {
        val q = call.query
        if (call.path.firstOrNull() != "2.0") return StubReply.notFound()
        if (q["api_key"].isNullOrBlank()) return lastFmError(10, "Invalid API key - You must be granted a valid key by last.fm")
        if (!q["method"].equals("artist.getInfo", ignoreCase = true)) return lastFmError(3, "Invalid Method - No method with that name in this package")
        val info = StubServer.songs.map { it.artistInfo }.firstOrNull { it.name.equals(q["artist"]?.trim(), ignoreCase = true) }
            ?: return lastFmError(6, "The artist you supplied could not be found")
        val summary = info.biography.substringBefore(". ", info.biography) + ". " + info.biography.substring(info.biography.indexOf("<a"))
        // The reply is always JSON, but Last.fm answers in XML unless the request adds
        // format=json.
        return StubReply.json(
            mapOf(
                "artist" to mapOf(
                    "name" to info.name, "url" to info.url, "streamable" to "0", "ontour" to "0",
                    "image" to listOf("small" to 34, "medium" to 64, "large" to 174).map { (size, px) ->
                        mapOf("#text" to StubServer.imageUrl(info.spotifyId, px), "size" to size)
                    },
                    "stats" to mapOf("listeners" to info.listeners.toString(), "playcount" to info.playcount.toString()),
                    "bio" to mapOf("published" to "01 Jan 2024, 00:00", "summary" to summary, "content" to info.biography)
                )
            )
        )
    }

    private fun lastFmError(code: Int, message: String) = StubReply.json(mapOf("error" to code, "message" to message))
}
