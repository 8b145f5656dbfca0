/*
 * Builds a recognition result from a server response body and the audio sample that was sent. Each
 * match id is looked up in the response's shared resource tables to find a Shazam song entry. From
 * that entry it follows to the first linked song that resolves, and from that song to the first
 * linked music video that resolves. The values found become a media item. Matches without a usable
 * title and artist are dropped. Retry hints are copied over, and artwork URLs come from the
 * injected mapping function.
 */
package catalog.mapping

import app.jalvito.AudioSample
import app.jalvito.MediaItem
import app.recognition.model.MatchItem
import app.recognition.model.RecognitionResult as MatchResult
import com.shazam.jalvito.internal.catalog.shazam.server.model.Artwork
import com.shazam.jalvito.internal.catalog.shazam.server.model.Match
import com.shazam.jalvito.internal.catalog.shazam.server.model.Resources
import com.shazam.jalvito.internal.catalog.shazam.server.model.ResponseBody
import java.net.URL

private const val MILLISECONDS_IN_SECOND = 1000

internal class ResponseMapper(
    private val mapArtworkToURL: (Artwork) -> URL?
) : (AudioSample, ResponseBody) -> MatchResult {

    /**
     * A null title or artist counts as blank because of orEmpty, so such an item is not playable.
     */
    private fun MatchItem.isPlayable() =
        mediaItem.title.orEmpty().isNotBlank() && mediaItem.artist.orEmpty().isNotBlank()

    /**
     * Missing results or matches give an empty list. Matches without an id are dropped first, then
     * unplayable ones, and server order is kept.
     */
    override fun invoke(signature: AudioSample, responseBody: ResponseBody): MatchResult =
        responseBody
            .results
            ?.matches.orEmpty()
            .mapNotNull { match ->
                mapMatch(match, responseBody.resources, signature)
            }
            .filter { it.isPlayable() }
            .let {
                // The intermission is truncated to whole seconds, so 2500 ms becomes 2. With no
                // retry block it is 0, while retryInMilliseconds stays null.
                MatchResult(
                    matches = it,
                    retryInMilliseconds = responseBody.results?.retry?.retryInMilliseconds,
                    recordingIntermissionInSeconds = responseBody.results?.retry
                        ?.recordingIntermissionInMilliseconds
                        ?.div(MILLISECONDS_IN_SECOND)
                        ?.toInt() ?: 0
                )
            }

    private fun mapMatch(
        match: Match,
        resources: Resources?,
        signature: AudioSample
    ): MatchItem? {
        // Without an id nothing can be looked up, so the match is skipped.
        val id = match.id ?: return null
        val shazamSong = resources?.shazamSongs?.shazamSongs?.get(id)
        // Related ids missing from the songs table are skipped, and only the first one that
        // resolves is used.
        val song = shazamSong
            ?.relationships
            ?.songs
            ?.data
            .orEmpty()
            .mapNotNull { shazamSongData ->
                resources?.songs?.songs?.get(shazamSongData.id)
            }
            .firstOrNull()
        // This is only reached with a song in hand; with no song it yields null.
        val musicVideo = song
            ?.relationships
            ?.musicVideos
            ?.data
            .orEmpty()
            .mapNotNull { musicVideoData ->
                resources?.musicVideos?.resourcesMusicVideos?.get(musicVideoData.id)
            }
            .firstOrNull()

        // Song attributes take precedence, and the Shazam song entry's attributes are the
        // fallback.
        val title = song?.attributes?.name ?: shazamSong?.attributes?.name
        val artist = song?.attributes?.artistName ?: shazamSong?.attributes?.artistName
        // The subtitle uses the same artist-name fallback as artist.
        val subtitle = song?.attributes?.artistName ?: shazamSong?.attributes?.artistName
        // The URL constructor throws on a malformed string, and that aborts the whole mapping.
        val webURL = shazamSong?.attributes?.shazamUrl?.let { URL(it) }
        val appleMusicId = song?.id
        val appleMusicURL = song?.attributes?.url?.let { URL(it) }
        val artworkURL = song?.attributes?.artwork?.let { mapArtworkToURL(it) }
        // This is null when the song has no attributes, and true only for an exact "explicit"
        // rating.
        val explicitContent = song?.attributes?.let { it.contentRating == "explicit" }
        val genres = song?.attributes?.genreNames.orEmpty()
        val isrc = song?.attributes?.isrc
        val videoURL = musicVideo?.attributes?.url?.let { URL(it) }

        val mediaItem = MediaItem.build(
            shazamId = id,
            title = title,
            subtitle = subtitle,
            artist = artist,
            webURL = webURL,
            appleMusicURL = appleMusicURL,
            appleMusicID = appleMusicId,
            artworkURL = artworkURL,
            videoURL = videoURL,
            genres = genres,
            explicitContent = explicitContent,
            isrc = isrc,
        )

        // Offset and skew values come from the Shazam song entry's meta, so they are null when
        // that entry is missing.
        return MatchItem(
            offsetInSeconds = shazamSong?.meta?.offsetInSeconds,
            speedSkew = shazamSong?.meta?.speedSkew,
            frequencySkew = shazamSong?.meta?.frequencySkew,
            signature = signature,
            mediaItem = mediaItem
        )
    }
}
