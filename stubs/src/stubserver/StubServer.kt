// Stands in for the outside servers the app calls (recognition, second recognizer, Spotify, Last.fm, artwork hosts):
// one local HTTP server answering from the request itself and stubs/data/catalog.json.
package stubserver

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** one request: its host segment, the path segments after it, the decoded query and the body */
class StubCall(val exchange: HttpExchange) {
    val method: String = exchange.requestMethod
    private val rawSegments = exchange.requestURI.rawPath.split('/').filter { it.isNotEmpty() }
    val host: String = rawSegments.firstOrNull().orEmpty()
    val path: List<String> = rawSegments.drop(1).map { decode(it.replace("+", "%2B")) }
    val query: Map<String, String> = parseForm(exchange.requestURI.rawQuery.orEmpty())
    val body: ByteArray by lazy { exchange.requestBody.readBytes() }
    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)

    companion object {
        fun decode(text: String): String = URLDecoder.decode(text, "UTF-8")
        fun parseForm(text: String): Map<String, String> = text.split('&').filter { it.isNotEmpty() }.associate {
            decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
        }
    }
}

class StubReply(val status: Int, val body: ByteArray, val contentType: String) {
    companion object {
        private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
        fun json(value: Any?, status: Int = 200) =
            StubReply(status, gson.toJson(value).toByteArray(), "application/json; charset=utf-8")
        fun notFound() = json(mapOf("error" to mapOf("status" to 404, "message" to "Not found")), 404)
    }
}

object StubServer {
    @Volatile
    private var server: HttpServer? = null
    @Volatile
    var port: Int = 0
        private set
    lateinit var songs: List<CatalogSong>
        private set
    /** the songs' signatures at 48000 Hz, in the order of [songs] */
    lateinit var references: List<ByteArray>
        private set
    val base: String get() = "http://127.0.0.1:$port"

    /** starts the server once and returns its port */
    @Synchronized
    fun start(): Int {
        server?.let { return port }
        songs = SongCatalog.load()
        references = songs.map { Fingerprint.frames(Fingerprint.signature(SongCatalog.pcm(it, 48000), 48000)) }
        val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        http.executor = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
        http.createContext("/") { exchange -> answer(exchange) }
        // the dispatcher thread takes the daemon state of the thread that starts it
        Thread { http.start() }.apply { isDaemon = true; start(); join() }
        port = http.address.port
        System.setProperty("stubserver.port", port.toString())
        server = http
        return port
    }

    private fun answer(exchange: HttpExchange) {
        val reply = try {
            route(StubCall(exchange))
        } catch (e: Exception) {
            StubReply.json(mapOf("error" to e.toString()), 500)
        }
        exchange.responseHeaders.add("Content-Type", reply.contentType)
        exchange.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        exchange.responseBody.use { it.write(reply.body) }
    }

    private fun route(call: StubCall): StubReply = when {
        call.host == "catalog" -> RecognitionEndpoints.catalogMatch(call)
        call.path == listOf("v1", "identify") -> RecognitionEndpoints.identify(call)
        call.host == "images" -> image(call)
        call.host == "previews" -> preview(call)
        call.host == "ws.audioscrobbler.com" -> SpotifyEndpoints.lastFm(call)
        call.host.endsWith("spotify.com") -> SpotifyEndpoints.spotify(call)
        else -> StubReply.notFound()
    }

    /** the song that [key] names: its own id, or the id of its album, a track, or its artist */
    fun songFor(key: String): CatalogSong? = songs.firstOrNull { song ->
        key == song.id || key == song.album.id || key == song.artistInfo.spotifyId || song.album.tracks.any { it.id == key }
    }

    fun imageUrl(key: String, size: Int) = "$base/images/$key/${size}x$size.png"

    private fun image(call: StubCall): StubReply {
        val key = call.path.firstOrNull() ?: return StubReply.notFound()
        val size = Regex("(\\d+)x(\\d+)").find(call.path.drop(1).joinToString("/"))?.groupValues
        val width = size?.get(1)?.toInt()?.coerceIn(1, 1000) ?: 300
        val height = size?.get(2)?.toInt()?.coerceIn(1, 1000) ?: 300
        // Every image is a solid fill of the song's colour, or a colour taken from the key's hash,
        // rather than real artwork.
        val colour = songFor(key)?.let { Color.decode(it.color) } ?: Color(key.hashCode() and 0xFFFFFF)
        val picture = BufferedImage(width, height, BufferedImage.TYPE_INT_RGB)
        picture.createGraphics().apply { color = colour; fillRect(0, 0, width, height); dispose() }
        val out = ByteArrayOutputStream()
        // PNG is served even for paths ending in .jpg, such as the artwork template that the
        // catalog match returns.
        ImageIO.write(picture, "png", out)
        return StubReply(200, out.toByteArray(), "image/png")
    }

    private fun preview(call: StubCall): StubReply {
        val trackId = call.path.firstOrNull()?.substringBefore('.') ?: return StubReply.notFound()
        val song = songFor(trackId)?.takeIf { it.album.tracks.any { t -> t.id == trackId && t.previewUrl != null } }
            ?: return StubReply.notFound()
        val index = song.album.tracks.indexOfFirst { it.id == trackId }
        val from = index * 7000 % (song.lengthMs - 10000)
        // Previews are 10 seconds of synthesised 16 kHz mono WAV, whereas Spotify's preview clips
        // are 30-second MP3 files.
        val pcm = SongCatalog.pcm(song, 16000, from, 10000)
        val wav = ByteBuffer.allocate(44 + pcm.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        wav.put("RIFF".toByteArray()).putInt(36 + pcm.size * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(16000).putInt(32000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(pcm.size * 2)
        pcm.forEach { wav.putShort(it) }
        return StubReply(200, wav.array(), "audio/wav")
    }
}
