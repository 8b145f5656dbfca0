package com.obtetec.recognizer.activities

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import start.AppStart
import stubserver.SongCatalog

@RunWith(RobolectricTestRunner::class)
class FindedTest {
    @Test
    fun opensWithACatalogSongAndFillsItsIds() {
        val port = AppStart.pointSettingsAtStandIns()
        val song = SongCatalog.load().first()
        val intent = Intent(RuntimeEnvironment.getApplication(), Finded::class.java)
            .putExtra("ISCR", song.isrc).putExtra("TITLE", song.title).putExtra("ARTIST", song.artist)
            .putExtra("Spotify_ID", song.spotifyId).putExtra("Deezer_ID", song.deezerId)
            .putExtra("Youtube_ID", song.youtubeId).putExtra("APPLEMUSICURL", song.appleMusicUrl)
            .putExtra("APPLEARTWORKURL", "http://127.0.0.1:$port/images/${song.id}/300x300bb.jpg")
        val finded = Robolectric.buildActivity(Finded::class.java, intent).setup().get()
        val layoutArtistImage = finded.binding.artistImage.drawable
        runUntil { finded.binding.artistImage.drawable !== layoutArtistImage && finded.binding.songImage.drawable != null }

        assertEquals(song.title, finded.binding.titleText.text.toString())
        assertEquals(song.artist, finded.binding.artistText.text.toString())
        assertNotNull(finded.binding.songImage.drawable)
        assertNotSame(layoutArtistImage, finded.binding.artistImage.drawable)
        assertEquals(song.album.id, finded.spotifyAlbumId)
        assertEquals(song.artistInfo.spotifyId, finded.spotifyArtistId)
        val next = finded.nextScreenIntent()
        assertEquals(song.artistInfo.spotifyId, next.getStringExtra(ArtistProfile.ARTIST_ID))
        assertEquals(song.album.id, next.getStringExtra(ArtistProfile.ALBUM_ID))
    }

    @Test
    fun withoutASpotifyIdTheIsrcSearchFindsTheTrack() {
        AppStart.pointSettingsAtStandIns()
        val song = SongCatalog.load().first()
        val intent = Intent(RuntimeEnvironment.getApplication(), Finded::class.java)
            .putExtra("ISCR", song.isrc).putExtra("TITLE", song.title).putExtra("ARTIST", song.artist).putExtra("Spotify_ID", "0")
        val finded = Robolectric.buildActivity(Finded::class.java, intent).setup().get()
        runUntil { finded.spotifyArtistId.isNotEmpty() }

        assertEquals(song.spotifyId, finded.spotifyId)
        assertEquals(song.album.id, finded.spotifyAlbumId)
        assertEquals(song.artistInfo.spotifyId, finded.spotifyArtistId)
    }
}
