/*
 * Turns clicks on the Finded screen into sharing, navigation and streaming links, using the song
 * title, artist and service ids held on the activity. Each listener is tied to one action code
 * when it is built. The bottom sheet from action 1 therefore creates more instances of this same
 * class for its icons and share button. For each service id, the empty string and "0" both mean no
 * id, and the code falls back to a search, an album link or a toast.
 */
package com.obtetec.recognizer.activities

import app.obtetec.adapters.ClickListener
import android.content.ActivityNotFoundException
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import com.google.android.material.bottomsheet.BottomSheetDialog
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.obtetec.recognizer.R

/**
 * One listener class serves the Finded buttons, and action picks the behaviour. 0 shares the song
 * as text and 1 opens the share sheet. 2 and 3 go on to the next screen, and 4 goes
 * back. 5 to 7 open YouTube, Spotify and Deezer, and any other value takes the Apple
 * Music branch.
 */
class FindedClickListener(private val activity: Finded, private val action: Int) :
    View.OnClickListener {
    /**
     * The clicked view is ignored, so behaviour depends only on the action passed to the
     * constructor.
     */
    override fun onClick(view: View?) {

        when (action) {
            0 -> {
                with(activity) {
                    // Title and artist go on one line joined by a middle dot, so title "X" and
                    // artist "Y" give the line "X · Y".
                    val shareMsg =
                        "Hey, I found that song: " + "\n" + songTitle + " · " + songArtist + " \nusing #Song Finder App\n" + Uri.parse(
                            "https://app.example"
                        )
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.setType("text/plain")
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareMsg)
                    // The chooser makes the user pick the target app each time instead of using a
                    // default handler.
                    startActivity(Intent.createChooser(shareIntent, "Share"))
                }
            }

            1 -> {
                with(activity) {
                    val dialog = BottomSheetDialog(this, R.style.BottomSheetDialog)
                    dialog.setContentView(R.layout.share_dialog)
                    val title = dialog.findViewById<TextView>(R.id.song_title)
                    val artist = dialog.findViewById<TextView>(R.id.song_artist)
                    val youtube = dialog.findViewById<ImageView>(R.id.dialog_youtube)
                    val spotify = dialog.findViewById<ImageView>(R.id.dialog_spotify)
                    val google = dialog.findViewById<ImageView>(R.id.dialog_google)
                    val applemusic = dialog.findViewById<ImageView>(R.id.dialog_applemusic)
                    val share = dialog.findViewById<Button>(R.id.dialog_share_btn)
                    val copy = dialog.findViewById<Button>(R.id.dialog_copy_btn)
                    title?.text = songTitle
                    artist?.text = songArtist
                    // Selecting both text views lets a marquee ellipsize, if the layout sets one,
                    // scroll long titles.
                    title?.isSelected = true
                    artist?.isSelected = true
                    // Each icon gets its own listener of this class, and code 8 falls into the
                    // else branch below.
                    youtube?.setOnClickListener(FindedClickListener(activity,5))
                    spotify?.setOnClickListener(FindedClickListener(activity,6))
                    google?.setOnClickListener(FindedClickListener(activity,7))
                    applemusic?.setOnClickListener(FindedClickListener(activity,8))
                    // The clipboard service is fetched here because the copy listener takes it as
                    // a constructor argument.
                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    copy?.setOnClickListener(ClickListener(4,activity,clipboard))
                    share?.setOnClickListener(FindedClickListener(activity,0))


                    // The sheet is shown only after every listener is attached, so no tap can
                    // reach a button without one.
                    dialog.show()
                }
            }

            2 -> {
                try {
                    // After the activity has been in the background the interstitial is skipped
                    // and the next screen opens at once. Otherwise moving on is left to
                    // FindedAdCallback with action 0.
                    if (!activity.wasInBackground) {
                        activity.appServices.admobInterstitialAds.showAndLoadInterstitialAd(
                            activity,
                            FindedAdCallback(activity, 0)
                        )
                    } else {
                        activity.startActivity(activity.nextScreenIntent())
                    }
                } catch (e: Exception) {
                    // Any exception from the ad call is only logged, and this branch has no
                    // fallback navigation, so the click then has no visible effect.
                    Log.d("AdsInformation", e.message.toString());
                }
            }

            3 -> {

                // Action 3 opens the next screen without touching the interstitial ads.
                activity.startActivity(activity.nextScreenIntent())
            }

            4 -> {

                // Going through the dispatcher runs any registered back callbacks, the same as the
                // system back gesture.
                activity.onBackPressedDispatcher.onBackPressed()
            }

            5 -> {
                // With a usable id the watch URL opens directly. Without one, the code searches
                // for "title artist" in the YouTube app.
                if (activity.youtubeId != "" && activity.youtubeId != "0") {
                    val webIntent: Intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://www.youtube.com/watch?v=" + activity.youtubeId)
                    )
                    activity.startActivity(webIntent)
                } else {
                    val intent = Intent(Intent.ACTION_SEARCH)
                    // Limiting the search intent to the YouTube package makes startActivity throw
                    // ActivityNotFoundException when that app is absent, and the catch turns this
                    // into a toast.
                    intent.setPackage("com.google.android.youtube")
                    intent.putExtra("query", activity.songTitle + " " + activity.songArtist)
                    try {
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(
                            activity, "Youtube app not found",
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

            6 -> {
                // The track link wins over the album link. The album id is checked only for being
                // non-empty.
                if (activity.spotifyId != "" && activity.spotifyId != "0") {
                    val webIntent: Intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://open.spotify.com/track/" + activity.spotifyId)
                    )
                    activity.startActivity(webIntent)
                } else if (activity.spotifyAlbumId.length > 0) {
                    val webIntent: Intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://open.spotify.com/album/" + activity.spotifyAlbumId)
                    )
                    activity.startActivity(webIntent)
                } else {
                    Toast.makeText(
                        activity, "Spotify link not found!",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            7 -> {
                // Deezer has no search or album fallback, so a missing id always ends in the
                // toast.
                if (activity.deezerId != "" && activity.deezerId != "0") {
                    val webIntent: Intent = Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://www.deezer.com/track/" + activity.deezerId)
                    )
                    activity.startActivity(webIntent)
                } else {
                    Toast.makeText(
                        activity, "Deezer link not found!",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            else -> {
                // AppleMusicUrl is opened as a complete URL rather than appended to a base, and
                // this branch serves code 8 and every other unmatched code.
                if (activity.AppleMusicUrl != "" && activity.AppleMusicUrl != "0") {
                    val webIntent: Intent =
                        Intent(Intent.ACTION_VIEW, Uri.parse(activity.AppleMusicUrl))
                    activity.startActivity(webIntent)
                } else {
                    Toast.makeText(
                        activity, "Apple Music link not found!",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }


        }
    }


}
