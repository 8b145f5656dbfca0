/*
 * Checks the Finded screen for one recognized song. It covers filling the song's Spotify ids from
 * the catalog server, the link buttons and their fallbacks, the share sheet, and the artist button
 * with its interstitial ad. The helpers build the launch intent from catalog fields. next takes
 * each started activity in turn, so every click can be matched to what it opened.
 */
package com.obtetec.recognizer.activities

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obtetec.recognizer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import start.AppStart
import stubserver.CatalogSong
import stubserver.SongCatalog

@RunWith(RobolectricTestRunner::class)
class FindedTest {
    @Test
    fun opensWithACatalogSongAndFillsItsIds() {
        val port = AppStart.pointSettingsAtStandIns()
        val song = SongCatalog.load().first()
        // The artwork URL points at the local server's image path for this song.
        val intent = Intent(RuntimeEnvironment.getApplication(), Finded::class.java)
            .putExtra("ISCR", song.isrc).putExtra("TITLE", song.title).putExtra("ARTIST", song.artist)
            .putExtra("Spotify_ID", song.spotifyId).putExtra("Deezer_ID", song.deezerId)
            .putExtra("Youtube_ID", song.youtubeId).putExtra("APPLEMUSICURL", song.appleMusicUrl)
            .putExtra("APPLEARTWORKURL", "http://127.0.0.1:$port/images/${song.id}/300x300bb.jpg")
        val finded = Robolectric.buildActivity(Finded::class.java, intent).setup().get()
        // Kept so the wait can tell when the loaded artist image has replaced the layout's own.
        val layoutArtistImage = finded.binding.artistImage.drawable
        runUntil { finded.binding.artistImage.drawable !== layoutArtistImage && finded.binding.songImage.drawable != null }

        assertEquals(song.title, finded.binding.titleText.text.toString())
        assertEquals(song.artist, finded.binding.artistText.text.toString())
        assertNotNull(finded.binding.songImage.drawable)
        assertNotSame(layoutArtistImage, finded.binding.artistImage.drawable)
        // The album and artist ids are not in the intent; they come from the track lookup.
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
        // A Spotify id of "0" counts as missing, so the screen finds the track by its ISRC
        // instead.
        val intent = Intent(RuntimeEnvironment.getApplication(), Finded::class.java)
            .putExtra("ISCR", song.isrc).putExtra("TITLE", song.title).putExtra("ARTIST", song.artist).putExtra("Spotify_ID", "0")
        val finded = Robolectric.buildActivity(Finded::class.java, intent).setup().get()
        runUntil { finded.spotifyArtistId.isNotEmpty() }

        assertEquals(song.spotifyId, finded.spotifyId)
        assertEquals(song.album.id, finded.spotifyAlbumId)
        assertEquals(song.artistInfo.spotifyId, finded.spotifyArtistId)
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Returns the controller after setup so a test can drive later lifecycle steps; every extra is
     * passed as a string.
     */
    private fun open(vararg extras: Pair<String, String>) = Robolectric.buildActivity(Finded::class.java,
        Intent(app, Finded::class.java).apply { extras.forEach { putExtra(it.first, it.second) } }).setup()
    private fun links(s: CatalogSong) = arrayOf("TITLE" to s.title, "ARTIST" to s.artist, "Spotify_ID" to s.spotifyId,
        "Deezer_ID" to s.deezerId, "Youtube_ID" to s.youtubeId, "APPLEMUSICURL" to s.appleMusicUrl)
    /**
     * Takes the next started activity off the queue, or null when nothing was started.
     */
    private fun Finded.next() = shadowOf(this).nextStartedActivity
    /**
     * Same order as the buttons clicked below: YouTube, Spotify, Deezer, Apple Music.
     */
    private fun serviceUrls(s: CatalogSong) = listOf("http://www.youtube.com/watch?v=${s.youtubeId}",
        "https://open.spotify.com/track/${s.spotifyId}", "http://www.deezer.com/track/${s.deezerId}", s.appleMusicUrl)

    @Test
    fun eachLinkButtonOpensItsServiceElseSaysSo() {
        AppStart.pointSettingsAtStandIns()
        val song = SongCatalog.load().first()
        val finded = open(*links(song)).get()
        val b = finded.binding
        val opened = listOf(b.youtubeButton, b.spotifyButton, b.deezerButton, b.appleMusicButton).map { it.performClick(); finded.next() }
        assertEquals(serviceUrls(song), opened.map { it.dataString })
        assertTrue(opened.all { it.action == Intent.ACTION_VIEW })

        // a result without links: YouTube searches its app (a toast when it is missing), Spotify takes the album, else toasts
        val bare = open("TITLE" to song.title, "ARTIST" to song.artist).get()
        // Only the title and artist are given, so none of the services has a link.
        bare.binding.youtubeButton.performClick()
        val search = bare.next()
        assertEquals(listOf(Intent.ACTION_SEARCH, "com.google.android.youtube", "${song.title} ${song.artist}"),
            listOf(search.action, search.`package`, search.getStringExtra("query")))
        // With activity checks on, the YouTube search aimed at a missing app fails and falls back
        // to a toast, and so does every link button.
        shadowOf(app).checkActivities(true)
        val toasts = listOf(bare.binding.youtubeButton, bare.binding.spotifyButton, bare.binding.deezerButton, bare.binding.appleMusicButton)
            .map { it.performClick(); ShadowToast.getTextOfLatestToast() }
        assertEquals(listOf("Youtube app not found", "Spotify link not found!", "Deezer link not found!", "Apple Music link not found!"), toasts)
        shadowOf(app).checkActivities(false)
        // An album id lets Spotify open the album page when the track id is missing.
        bare.spotifyAlbumId = song.album.id
        bare.binding.spotifyButton.performClick()
        assertEquals("https://open.spotify.com/album/${song.album.id}", bare.next().dataString)
    }

    @Test
    fun theShareSheetShowsTheSongItsServicesCopyAndShare() {
        AppStart.pointSettingsAtStandIns()
        val song = SongCatalog.load().first()
        val finded = open(*links(song)).get()
        finded.binding.shareButton.performClick()
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertTrue(sheet.isShowing)
        assertEquals(listOf(song.title, song.artist), listOf(R.id.song_title, R.id.song_artist).map { sheet.findViewById<TextView>(it).text.toString() })
        // The sheet's four buttons open the same four pages as the screen's buttons, in the same
        // order.
        val opened = listOf(R.id.dialog_youtube, R.id.dialog_spotify, R.id.dialog_google, R.id.dialog_applemusic)
            .map { sheet.findViewById<View>(it).performClick(); finded.next().dataString }
        assertEquals(serviceUrls(song), opened)

        sheet.findViewById<View>(R.id.dialog_copy_btn).performClick()
        // Copy puts the title and artist on the clipboard, joined by a middle dot.
        val clip = (app.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text.toString()
        assertEquals("${song.title} · ${song.artist}", clip)
        sheet.findViewById<View>(R.id.dialog_share_btn).performClick()
        val chooser = finded.next()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The share text sits inside the chooser's wrapped intent.
        val text = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains("${song.title} · ${song.artist}"))
    }

    @Test
    fun theArtistButtonGoesOnThroughTheInterstitialThenDirectlyAfterTheBackground() {
        AppStart.pointSettingsAtStandIns()
        val song = SongCatalog.load()[1]
        val controller = open(*links(song))
        val finded = controller.get()
        // The artist button needs the looked-up artist id, so the test waits for it first.
        runUntil { finded.spotifyArtistId.isNotEmpty() }
        // Loads an interstitial so that the first click goes through the ad.
        finded.appServices.admobInterstitialAds.loadAgainInterstitialAd(finded)
        AppStart.runFor(100)
        finded.binding.artistButton.performClick()
        assertNull(finded.next()) // the ad shows first; the artist screen opens once it is closed
        AppStart.runFor(100)
        val next = finded.next()
        assertEquals(ArtistProfile::class.java.name, next.component?.className)
        assertEquals(listOf(song.artistInfo.spotifyId, song.album.id, song.album.type),
            listOf(ArtistProfile.ARTIST_ID, ArtistProfile.ALBUM_ID, ArtistProfile.ALBUM_TYPE).map { next.getStringExtra(it) })

        controller.pause().stop().restart().start().resume() // the ad has loaded again, but is skipped
        finded.binding.artistButton.performClick()
        assertEquals(ArtistProfile::class.java.name, finded.next().component?.className)
        // A listener built directly and clicked with a null view also starts the artist screen.
        FindedClickListener(finded, 3).onClick(null)
        assertEquals(ArtistProfile::class.java.name, finded.next().component?.className)
        // The back button finishes the screen.
        finded.binding.backButton.performClick()
        assertTrue(finded.isFinishing)
    }
}
