package com.obtetec.recognizer.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import app.artist.ArtistRequest
import coil.Coil
import coil.request.ImageRequest
import com.android.volley.Request
import app.dispatch.TaskDispatcher
import com.android.volley.toolbox.Volley
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.internal.ads.yb
import com.obtetec.recognizer.Helpers.koin.AppKoinComponent
import com.obtetec.recognizer.R
import databinding.FindedBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import org.koin.android.ext.android.inject
import kotlin.coroutines.resume

/**
 * The result screen: the found song's title, artist and artwork, its links and the way on to its
 * artist. It opens with the recognizers' extras and asks Spotify for the track (by id, else by
 * ISRC) to learn its album and artist.
 */
class Finded : AppCompatActivity() {

    lateinit var binding: FindedBinding
    val appServices: AppKoinComponent by inject()

    var isrc = ""
    var songTitle = ""
    var songArtist = ""
    var spotifyId = ""
    var deezerId = ""
    var youtubeId = ""
    var AppleMusicUrl = ""
    var spotifyAlbumId = ""
    var spotifyArtistId = ""
    var albumType = ""

    /** Set once the screen was stopped (the app went to the background or another screen opened). */
    var wasInBackground = false

    lateinit var adLoader: S1.e_2
    var nativeAd: yb? = null
    private var adLoads = 0
    private var artworkUrl: String? = null
    val templateView: TemplateView by lazy { TemplateView(this).also { binding.adContainer.addView(it) } }

    /** The artist screen's intent, with what nextScreenIntent puts. */
    val profileIntent: Intent get() = nextScreenIntent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = FindedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        isrc = intent.getStringExtra("ISCR") ?: ""
        songTitle = intent.getStringExtra("TITLE") ?: ""
        songArtist = intent.getStringExtra("ARTIST") ?: ""
        spotifyId = intent.getStringExtra("Spotify_ID") ?: ""
        deezerId = intent.getStringExtra("Deezer_ID") ?: ""
        youtubeId = intent.getStringExtra("Youtube_ID") ?: ""
        AppleMusicUrl = intent.getStringExtra("APPLEMUSICURL") ?: ""
        binding.titleText.text = songTitle
        binding.artistText.text = songArtist
        artworkUrl = listOf("SPOTIFYARTWORKURL", "APPLEARTWORKURL").map { intent.getStringExtra(it) }
            .firstOrNull { !it.isNullOrEmpty() && it != "0" }
        artworkUrl?.let { loadImage(binding.songImage, it) }

        binding.backButton.setOnClickListener(FindedClickListener(this, 4))
        binding.shareButton.setOnClickListener(FindedClickListener(this, 1))
        binding.artistButton.setOnClickListener(FindedClickListener(this, 2))
        binding.youtubeButton.setOnClickListener(FindedClickListener(this, 5))
        binding.spotifyButton.setOnClickListener(FindedClickListener(this, 6))
        binding.deezerButton.setOnClickListener(FindedClickListener(this, 7))
        binding.appleMusicButton.setOnClickListener(FindedClickListener(this, 8))

        lifecycleScope.launch { FetchTrackOrSearchLambda(this@Finded)() }
        if (!appServices.sharedPreferenceUtils.premium) loadNativeAd()
    }

    override fun onStop() {
        super.onStop()
        wasInBackground = true
    }

    override fun onDestroy() {
        nativeAd?.a()
        super.onDestroy()
    }

    /** The artist screen's intent: artist id, album id and album type, title and artist. */
    fun nextScreenIntent(): Intent = Intent(this, ArtistProfile::class.java)
        .putExtra(ArtistProfile.ARTIST_ID, spotifyArtistId)
        .putExtra(ArtistProfile.ALBUM_ID, spotifyAlbumId)
        .putExtra(ArtistProfile.ALBUM_TYPE, albumType)
        .putExtra("TITLE", songTitle)
        .putExtra("ARTIST", songArtist)

    /** Loads the native ad into the ad container; a failed load is retried once. */
    fun loadNativeAd() {
        if (adLoads++ >= 2) return
        adLoader = S1.e_2(this, getString(R.string.ad_id_native), FindedAdCallbacks(this), AdLoadFailureHandler(this))
        adLoader.a(S1.f_2(Z0.f_2(18)))
    }

    /** Reads the Spotify track at [url]: album, album type, artist; then asks for the artist. */
    suspend fun fetchResponse(url: String) {
        val track = get(url)?.let { JSONObject(it) } ?: return
        val album = track.optJSONObject("album")
        spotifyAlbumId = album?.optString("id") ?: ""
        albumType = album?.optString("album_type") ?: ""
        if (artworkUrl == null) {
            album?.optJSONArray("images")?.optJSONObject(0)?.optString("url")?.let { loadImage(binding.songImage, it) }
        }
        spotifyArtistId = track.optJSONArray("artists")?.optJSONObject(0)?.optString("id") ?: ""
        if (spotifyArtistId.isNotEmpty()) FetchArtistLambda(this, spotifyArtistId)()
    }

    /** Searches the track at [url] (by ISRC); a hit gives the Spotify id, whose track is then read. */
    suspend fun requestAndAwait(url: String) {
        val items = get(url)?.let { JSONObject(it).optJSONObject("tracks")?.optJSONArray("items") } ?: return
        spotifyId = items.optJSONObject(0)?.optString("id") ?: return
        TrackFetchLambda(this)()
    }

    /** Asks for the artist at [url], once the cover had a moment to load; FindedAdCallbacks shows its image, TaskDispatcher logs an error. */
    suspend fun requestAfterDelay(url: String) {
        delay(300)
        Volley.newRequestQueue(applicationContext)
            .add(ArtistRequest(Request.Method.GET, url, FindedAdCallbacks(this), TaskDispatcher(17), 0))
    }

    /** GETs [url] from Spotify: the body, or null on an error. */
    private suspend fun get(url: String): String? = suspendCancellableCoroutine { cont ->
        val request = ArtistRequest(Request.Method.GET, url, { cont.resume(it) }, { cont.resume(null) }, 0)
        cont.invokeOnCancellation { request.cancel() }
        Volley.newRequestQueue(applicationContext).add(request)
    }

    private fun loadImage(view: ImageView, url: String) {
        Coil.imageLoader(view.context).enqueue(ImageRequest.Builder(view.context).data(url).target(view).crossfade(true).build())
    }

    companion object {
        /** Read by TaskDispatcher's error path, which only touches it. */
        var mode = 0
    }
}
