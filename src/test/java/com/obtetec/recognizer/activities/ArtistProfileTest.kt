/*
 * Exercises the ArtistProfile screen against the local server set up by pointSettingsAtStandIns.
 * It uses the first SongCatalog song unless a test picks another. open builds the launch intent
 * from a catalog song and returns the activity after setup. Each test then waits with runUntil for
 * the album and artist pages to load before it checks texts, preview playback, row menus, Spotify
 * buttons or the title marquee. The first test also checks that the screen's requests leave no
 * extra Volley dispatcher threads running.
 */
package com.obtetec.recognizer.activities

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.obtetec.adapters.SongListAdapter
import com.obtetec.recognizer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.widget.TextView
import org.junit.Assert.assertNull
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import org.junit.Test
import com.android.volley.NetworkDispatcher
import java.util.Collections
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import start.AppStart
import stubserver.CatalogSong
import stubserver.SongCatalog

@RunWith(RobolectricTestRunner::class)
class ArtistProfileTest {
    /**
     * Catalog order decides which song every default open uses.
     */
    private val song = SongCatalog.load().first()

    private val app = RuntimeEnvironment.getApplication()

    /**
     * artistId defaults to the song's own artist id, and a test can pass a different one to open a
     * catalog album under some other artist.
     */
    private fun open(s: CatalogSong = song, artistId: String = s.artistInfo.spotifyId): ArtistProfile {
        val intent = Intent(RuntimeEnvironment.getApplication(), ArtistProfile::class.java)
            .putExtra(ArtistProfile.ARTIST_ID, artistId).putExtra(ArtistProfile.ALBUM_ID, s.album.id)
            .putExtra(ArtistProfile.ALBUM_TYPE, s.album.type).putExtra("TITLE", song.title).putExtra("ARTIST", song.artist)
        return Robolectric.buildActivity(ArtistProfile::class.java, intent).setup().get()
    }

    /**
     * Counts live NetworkDispatcher threads, the workers of Volley request queues, so a test can
     * see whether the queues were stopped.
     */
    private fun volleyThreads() = Thread.getAllStackTraces().keys.count { it is NetworkDispatcher && it.isAlive }

    @Test
    fun showsTheAlbumAndTheArtistPages() {
        AppStart.pointSettingsAtStandIns()
        // Taken before opening, so threads left by earlier work are not counted against this
        // screen.
        val threadsBefore = volleyThreads()
        val profile = open()
        val albumTexts = { profile.fragment_album.view?.let { AppStart.texts(it) } ?: emptyList() }
        // The listeners view shows the biography only up to its first link tag, trimmed.
        val bio = song.artistInfo.biography.substringBefore("<a").trim()
        val artist = profile.fragment_artist
        // Both pages load asynchronously. The wait ends when the album lists every track, the
        // artist text starts with the biography and the top-tracks list has items.
        runUntil {
            albumTexts().containsAll(song.album.tracks.map { it.name }) &&
                artist.listenersView?.text?.startsWith(bio) == true && (artist.tracksList?.adapter?.itemCount ?: 0) > 0
        }

        assertEquals(listOf("ALBUM", "ARTIST"), profile.adapter.titles)
        assertEquals("ARTIST", profile.binding.tabLayout.getTabAt(1)?.text)
        assertTrue(albumTexts().containsAll(listOf(song.album.name) + song.album.tracks.map { it.name }))
        assertTrue(artist.listenersView!!.text.startsWith(bio))
        assertTrue(artist.tracksList!!.adapter!!.itemCount > 0)
        // each request's queue stops once its request has finished
        runUntil { volleyThreads() <= threadsBefore }
        // The count is waited for first, since threads stop some time after their requests finish.
        assertEquals(threadsBefore, volleyThreads())
    }

    @Test
    fun pagesLoadAgainWhenThePagerMakesTheirViewsAgain() {
        AppStart.pointSettingsAtStandIns()
        val profile = open()
        val album = profile.fragment_album
        val artist = profile.fragment_artist
        val bio = song.artistInfo.biography.substringBefore("<a").trim()
        // One shared check is used for both waits, before and after the pager rebuilds the pages.
        val loaded = {
            (album.view?.let { AppStart.texts(it) } ?: emptyList()).containsAll(song.album.tracks.map { it.name }) &&
                artist.listenersView?.text?.startsWith(bio) == true && (artist.tracksList?.adapter?.itemCount ?: 0) > 0
        }
        runUntil(done = loaded)
        val oldViews = listOf(album.view, artist.view)

        // the pager drops its pages, which destroys the fragments' views, then binds them again
        profile.binding.viewPager.adapter = null
        profile.binding.viewPager.adapter = profile.adapter
        // The rebound pages must have new view instances, not the ones that were destroyed.
        assertTrue(album.view != null && artist.view != null && listOf(album.view, artist.view).none { it in oldViews })
        // The new views start empty, so the fragments have to load their data again.
        runUntil(done = loaded)
        assertTrue(loaded())
    }

    @Test
    fun aPreviewPlaysAndItsRowResetsWhenItEnds() {
        // The returned port is the local server's, which serves the preview path.
        val port = AppStart.pointSettingsAtStandIns()
        val track = song.album.tracks.first()
        val url = "http://127.0.0.1:$port${track.previewUrl}"
        // The media player shadow treats this URL as a 1000 ms clip with no preparation delay, so
        // the preview ends on its own soon after it starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))
        val profile = open()
        val list = { profile.fragment_album.view?.findViewById<RecyclerView>(R.id.recycler_songs) }
        runUntil { (list()?.childCount ?: 0) > 0 }
        val row = list()!!.getChildAt(0)
        val songs = (list()!!.adapter as SongListAdapter).songs

        row.findViewById<View>(R.id.play_stop_icon).performClick()
        // The click starts the player, marks the song as playing and shows the row's progress bar.
        runUntil { profile.player?.isPlaying == true }
        assertTrue(songs[0].isPlaying)
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.seekProgr).visibility)
        // When the clip ends, the player is released and set to null, and the row is reset.
        runUntil { profile.player == null }
        assertFalse(songs[0].isPlaying)
        assertEquals(View.GONE, row.findViewById<View>(R.id.seekProgr).visibility)
    }

    /**
     * Waits for at least three rows, the most any caller indexes.
     */
    private fun albumRows(profile: ArtistProfile): RecyclerView {
        val list = { profile.fragment_album.view?.findViewById<RecyclerView>(R.id.recycler_songs) }
        runUntil { (list()?.childCount ?: 0) >= 3 }
        return list()!!
    }

    /**
     * Takes the next started activity off the queue, so each call sees the next launch.
     */
    private fun opened() = shadowOf(app).nextStartedActivity.data.toString()

    @Test
    fun aPlayerErrorResetsTheRowAndRowsWithoutAPreviewHideTheIcon() {
        val port = AppStart.pointSettingsAtStandIns()
        val url = "http://127.0.0.1:$port${song.album.tracks.first().previewUrl}"
        // An error is scheduled 300 ms into the 1000 ms clip, so playback stops through the error
        // path rather than by reaching the end.
        val info = ShadowMediaPlayer.MediaInfo(1000, 0).apply { scheduleErrorAtOffset(300, 1, -1004) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info)
        val profile = open()
        val list = albumRows(profile)
        val songs = (list.adapter as SongListAdapter).songs
        // The third track has no preview, and its row hides the play icon while keeping its space.
        assertEquals("", songs[2].previewUrl)
        assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById<View>(R.id.play_stop_icon).visibility)
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.play_stop_icon).visibility)

        list.getChildAt(0).findViewById<View>(R.id.play_stop_icon).performClick()
        runUntil { profile.player?.isPlaying == true }
        runUntil { profile.player == null }
        assertFalse(songs[0].isPlaying)
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.seekProgr).visibility)

        // the row that showed a song without a preview shows the icon again for a song with one
        Collections.swap(songs, 1, 2)
        // After the swap, row 2 is rebound with a song that has a preview, so it must undo the
        // visibility that the earlier song set.
        list.adapter!!.notifyDataSetChanged()
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById<View>(R.id.play_stop_icon).visibility)
    }

    @Test
    fun theRowMenuOpensTheTrackOnSpotifyOrSharesIt() {
        AppStart.pointSettingsAtStandIns()
        val track = song.album.tracks[1]
        // Row 1 holds the second track, which matches track above.
        albumRows(open()).getChildAt(1).findViewById<View>(R.id.menu_track).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu
        menu.performIdentifierAction(R.id.open_spotify, 0)
        assertEquals("https://open.spotify.com/track/${track.id}", opened())
        menu.performIdentifierAction(R.id.share_track, 0)
        // Sharing goes through a chooser, and the text sits inside the chooser's wrapped intent.
        val shared = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("${track.name} · ${track.artists.joinToString(" · ")}\nhttps://open.spotify.com/track/${track.id}",
            shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun theSpotifyButtonsOpenTheAlbumAndTheArtistAndTheImageTogglesTheCounts() {
        AppStart.pointSettingsAtStandIns()
        val profile = open()
        val artist = profile.fragment_artist
        val bio = song.artistInfo.biography.substringBefore("<a").trim()
        runUntil { profile.fragment_album.view != null && artist.listenersView?.text?.startsWith(bio) == true }

        profile.fragment_album.view!!.findViewById<View>(R.id.spotify_button).performClick()
        assertEquals("https://open.spotify.com/album/${song.album.id}", opened())
        // While activity checks are off, the artist button opens the Spotify app link.
        artist.spotifyButton!!.performClick()
        assertEquals("spotify:artist:${song.artistInfo.spotifyId}", opened())
        // From here on, starting an activity fails unless some activity resolves the intent.
        shadowOf(app).checkActivities(true)
        artist.spotifyButton!!.performClick()
        // Neither the app link nor the web page resolves, so the button only shows a toast.
        assertEquals("Unable to open Spotify", ShadowToast.getTextOfLatestToast())
        val web = "https://open.spotify.com/artist/${song.artistInfo.spotifyId}"
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "web"; name = "Web" } })
        // Now only the web page resolves, and the button falls back to it.
        artist.spotifyButton!!.performClick()
        assertEquals(web, opened())

        // Each tap on the image swaps which of the two counts is visible.
        artist.artistImageView!!.performClick()
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(artist.listenersView!!.visibility, artist.playcountView!!.visibility))
        artist.artistImageView!!.performClick()
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(artist.listenersView!!.visibility, artist.playcountView!!.visibility))
    }

    @Test
    fun aFailedArtistRequestBuildsThePagesWithoutNameAndTheTitleMarqueeFollowsTheBar() {
        AppStart.pointSettingsAtStandIns()
        val single = SongCatalog.load().first { it.album.type == "single" }
        // The single is opened with an artist id that has no catalog entry, so the artist request
        // fails.
        val profile = open(single, "unknownArtist")
        runUntil { profile.fragment_artist.view != null && profile.fragment_album.view != null }

        // The first tab takes its title from the album type.
        assertEquals(listOf("SINGLE", "ARTIST"), profile.adapter.titles)
        assertEquals("SINGLE", profile.binding.tabLayout.getTabAt(0)?.text)
        assertNull(profile.fragment_artist.arguments!!.getString("artist_name"))
        assertEquals("", profile.fragment_artist.view!!.findViewById<TextView>(R.id.artistName).text.toString())
        // The failed request still ends the loading state.
        assertEquals(View.GONE, profile.binding.progressBar.visibility)

        assertTrue(profile.binding.titleText.isSelected)
        // Collapsing the app bar stops both marquees, and expanding it starts both again.
        profile.binding.appBar.setExpanded(false, false)
        assertFalse(profile.binding.titleText.isSelected || profile.binding.subtitleText.isSelected)
        profile.binding.appBar.setExpanded(true, false)
        assertTrue(profile.binding.titleText.isSelected && profile.binding.subtitleText.isSelected)
    }
}
