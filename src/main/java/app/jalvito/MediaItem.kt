/*
 * Holds media metadata as a map from fixed sh_ keys to values and reads it back through typed
 * accessors. build writes a key only for each non-null argument, while accessors convert values on
 * read and return null or an empty list when a key is missing or holds an unexpected shape.
 * Equality and hashing depend only on the map.
 */
package app.jalvito

import java.net.URL

open class MediaItem(val parameters: Map<String, Any>) {
    companion object {
        const val TITLE = "sh_title"
        const val SUBTITLE = "sh_subtitle"
        const val ARTIST = "sh_artist"
        const val GENRES = "sh_genres"
        const val APPLE_MUSIC_ID = "sh_appleMusicID"
        const val EXPLICIT_CONTENT = "sh_explicitContent"
        const val SHAZAM_ID = "sh_shazamID"
        const val WEB_URL = "sh_webURL"
        const val VIDEO_URL = "sh_videoURL"
        const val ARTWORK_URL = "sh_artworkURL"
        const val APPLE_MUSIC_URL = "sh_appleMusicURL"
        const val ISRC = "sh_isrc"
        const val TIME_RANGES = "sh_timeRanges"
        const val FREQUENCY_SKEW_RANGES = "sh_frequencySkewRanges"

        fun build(
            shazamId: String? = null,
            title: String? = null,
            subtitle: String? = null,
            artist: String? = null,
            webURL: URL? = null,
            appleMusicURL: URL? = null,
            appleMusicID: String? = null,
            artworkURL: URL? = null,
            videoURL: URL? = null,
            genres: List<String> = emptyList(),
            explicitContent: Boolean? = null,
            isrc: String? = null,
            timeRanges: List<HalfClosedDoubleRange>? = null,
        ): MediaItem {
            return MediaItem(
                parameters = buildMap {
                    shazamId?.let { put(SHAZAM_ID, it) }
                    title?.let { put(TITLE, it) }
                    subtitle?.let { put(SUBTITLE, it) }
                    artist?.let { put(ARTIST, it) }
                    webURL?.let { put(WEB_URL, it) }
                    appleMusicURL?.let { put(APPLE_MUSIC_URL, it) }
                    appleMusicID?.let { put(APPLE_MUSIC_ID, it) }
                    artworkURL?.let { put(ARTWORK_URL, it) }
                    videoURL?.let {put(VIDEO_URL, it)}
                    // genres is non-null with an empty default, so GENRES is always written,
                    // possibly as an empty list.
                    genres?.let { put(GENRES, it) }
                    explicitContent?.let { put(EXPLICIT_CONTENT, it) }
                    isrc?.let { put(ISRC, it) }
                    timeRanges?.let { put(TIME_RANGES, it) }
                }
            )
        }
    }

    constructor(mediaItem: MediaItem) : this(mediaItem.parameters)

    /**
     * Any non-null value goes through toString, so a stored URL or string both work; a malformed
     * string makes the URL constructor throw, giving null.
     */
    fun toUrl(value: Any?): URL? = try {
        value?.toString()?.let(::URL)
    } catch (throwable: Throwable) {
        null
    }

    fun get(key: String): Any? = parameters[key]

    fun getAppleMusicId(): String? = parameters[APPLE_MUSIC_ID]?.toString()

    fun getAppleMusicUrl(): URL? = toUrl(value = parameters[APPLE_MUSIC_URL])

    val artist: String? get() = parameters[ARTIST]?.toString()

    fun getArtworkUrl(): URL? = toUrl(value = parameters[ARTWORK_URL])

    /**
     * toBoolean is true only for "true" in any letter case, so other stored values give false and
     * a missing key gives null.
     */
    fun getExplicitContent(): Boolean? = parameters[EXPLICIT_CONTENT]?.toString()?.toBoolean()

    /**
     * Expects a list of two-number lists, each start then end: [[0.9, 1.1]] yields one range from
     * 0.9 to 1.1. A non-list value gives empty through the null cast; a wrong element type or an
     * inner list shorter than two throws inside map, and the catch returns an empty list.
     */
    val frequencySkewRanges: List<HalfClosedDoubleRange> get() {
        if (parameters[FREQUENCY_SKEW_RANGES] == null) return emptyList()
        return try {
            @Suppress("UNCHECKED_CAST")
            (parameters[FREQUENCY_SKEW_RANGES] as? List<List<Number>>)?.map { list ->
                HalfClosedDoubleRange(list[0].toDouble(), list[1].toDouble())
            } ?: emptyList()
        } catch (throwable: Throwable) {
            emptyList()
        }
    }

    /**
     * A stored list is returned without checking its elements; any other non-null value becomes a
     * one-element list of its string, and a missing key gives an empty list.
     */
    fun getGenres(): List<String> = parameters[GENRES].let { value ->
        @Suppress("UNCHECKED_CAST")
        (value as? List<String>) ?: listOfNotNull(value?.toString())
    }

    /**
     * Equal only for the exact same class with equal maps, consistent with hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MediaItem

        if (parameters != other.parameters) return false

        return true
    }

    fun getIsrc(): String? = parameters[ISRC]?.toString()

    fun getShazamId(): String? = parameters[SHAZAM_ID]?.toString()

    fun getSubtitle(): String? = parameters[SUBTITLE]?.toString()

    /**
     * Same format and fallbacks as frequencySkewRanges, read from TIME_RANGES.
     */
    val timeRanges: List<HalfClosedDoubleRange> get() {
        if (parameters[TIME_RANGES] == null) return emptyList()
        return try {
            @Suppress("UNCHECKED_CAST")
            (parameters[TIME_RANGES] as? List<List<Number>>)?.map { list ->
                HalfClosedDoubleRange(list[0].toDouble(), list[1].toDouble())
            } ?: emptyList()
        } catch (throwable: Throwable) {
            emptyList()
        }
    }

    val title: String? get() = parameters[TITLE]?.toString()

    fun getVideoUrl(): URL? = toUrl(value = parameters[VIDEO_URL])

    fun getWebUrl(): URL? = toUrl(value = parameters[WEB_URL])

    override fun hashCode(): Int = parameters.hashCode()

    override fun toString(): String {
        return "MediaItem($parameters)"
    }
}
