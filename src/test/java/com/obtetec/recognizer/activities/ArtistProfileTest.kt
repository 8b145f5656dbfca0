package com.obtetec.recognizer.activities

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.obtetec.adapters.SongListAdapter
import com.obtetec.recognizer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import start.AppStart
import stubserver.SongCatalog

@RunWith(RobolectricTestRunner::class)
class ArtistProfileTest {
    private val song = SongCatalog.load().first()

    private fun open(): ArtistProfile {
        val intent = Intent(RuntimeEnvironment.getApplication(), ArtistProfile::class.java)
            .putExtra(ArtistProfile.ARTIST_ID, song.artistInfo.spotifyId).putExtra(ArtistProfile.ALBUM_ID, song.album.id)
            .putExtra(ArtistProfile.ALBUM_TYPE, song.album.type).putExtra("TITLE", song.title).putExtra("ARTIST", song.artist)
        return Robolectric.buildActivity(ArtistProfile::class.java, intent).setup().get()
    }

    @Test
    fun showsTheAlbumAndTheArtistPages() {
        AppStart.pointSettingsAtStandIns()
        val profile = open()
        val albumTexts = { profile.fragment_album.view?.let { AppStart.texts(it) } ?: emptyList() }
        val bio = song.artistInfo.biography.substringBefore("<a").trim()
        val artist = profile.fragment_artist
        runUntil {
            albumTexts().containsAll(song.album.tracks.map { it.name }) &&
                artist.listenersView?.text?.startsWith(bio) == true && (artist.tracksList?.adapter?.itemCount ?: 0) > 0
        }

        assertEquals(listOf("ALBUM", "ARTIST"), profile.adapter.titles)
        assertEquals("ARTIST", profile.binding.tabLayout.getTabAt(1)?.text)
        assertTrue(albumTexts().containsAll(listOf(song.album.name) + song.album.tracks.map { it.name }))
        assertTrue(artist.listenersView!!.text.startsWith(bio))
        assertTrue(artist.tracksList!!.adapter!!.itemCount > 0)
    }

    @Test
    fun aPreviewPlaysAndItsRowResetsWhenItEnds() {
        val port = AppStart.pointSettingsAtStandIns()
        val track = song.album.tracks.first()
        val url = "http://127.0.0.1:$port${track.previewUrl}"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))
        val profile = open()
        val list = { profile.fragment_album.view?.findViewById<RecyclerView>(R.id.recycler_songs) }
        runUntil { (list()?.childCount ?: 0) > 0 }
        val row = list()!!.getChildAt(0)
        val songs = (list()!!.adapter as SongListAdapter).songs

        row.findViewById<View>(R.id.play_stop_icon).performClick()
        runUntil { profile.player?.isPlaying == true }
        assertTrue(songs[0].isPlaying)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.seekProgr).visibility)
        runUntil { profile.player == null }
        assertFalse(songs[0].isPlaying)
        assertEquals(View.GONE, row.findViewById<View>(R.id.seekProgr).visibility)
    }
}
