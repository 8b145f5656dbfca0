/*
 * Data classes that Gson maps to and from the recognition server's JSON. A request carries one
 * signature URI, while a response carries results (matches, exception codes, retry timings) and
 * resources, whose id-keyed maps hold songs, their catalog entries and music videos, linked
 * through Relationship lists of ResourceId. Most fields are nullable, and Gson's reflection leaves
 * a missing key as null, so readers must check each level before use.
 */
package com.shazam.jalvito.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

// The recognition server's request and response bodies (JSON).

data class RequestBody(val signature: Signature)

/** the signature as a data URI */
data class Signature(val uri: String)

data class ResponseBody(val results: Results?, val resources: Resources?)

data class Results(val matches: List<Match>?, val exceptions: List<Exceptions>?, val retry: Retry?)

data class Match(val id: String?)

data class Exceptions(val code: String?)

data class Retry(val retryInMilliseconds: Long?, val recordingIntermissionInMilliseconds: Long?)

data class Resources(
    @SerializedName("shazam-songs") val shazamSongs: ShazamSongs?,
    val songs: ResourcesSongs?,
    @SerializedName("music-videos") val musicVideos: ResourcesMusicVideos?,
)

/** resources by id; read by the adapters in recognition.client.json */
data class ShazamSongs(val shazamSongs: Map<String, ShazamSong>)

data class ResourcesSongs(val songs: Map<String, Song>)

data class ResourcesMusicVideos(val resourcesMusicVideos: Map<String, MusicVideo>)

data class ShazamSong(val attributes: ShazamSongAttributes?, val relationships: ShazamSongRelationships?, val meta: ShazamSongMeta?)

data class ShazamSongAttributes(val name: String?, val artistName: String?, val shazamUrl: String?)

data class ShazamSongRelationships(val songs: Relationship?)

data class ShazamSongMeta(val offsetInSeconds: Double?, val speedSkew: Float?, val frequencySkew: Float?)

data class Relationship(val data: List<ResourceId>?)

data class ResourceId(val id: String)

data class Song(val id: String?, val attributes: SongAttributes?, val relationships: SongRelationships?)

data class SongAttributes(
    val name: String?,
    val artistName: String?,
    val url: String?,
    val artwork: Artwork?,
    val contentRating: String?,
    val genreNames: List<String>?,
    val isrc: String?,
)

/**
 * The same music-videos key renaming applies here, inside a song's relationships.
 */
data class SongRelationships(@SerializedName("music-videos") val musicVideos: Relationship?)

data class MusicVideo(val attributes: MusicVideoAttributes?)

data class MusicVideoAttributes(val url: String?)

/** an image URL template with {w}, {h} and {f} placeholders, and the largest size */
data class Artwork(val url: String?, val width: Int?, val height: Int?)
