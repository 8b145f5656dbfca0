/*
 * Builds a MediaPlayer for one song row, stores it on ArtistProfile with its main-thread Handler
 * and PollRunnable, and prepares it asynchronously. When preparation finishes, the row's seek bar
 * is sized to the track, the play button is swapped for the seek bar, playback starts and polling
 * is posted. On completion the polling is removed, the player is released and the row is reset. A
 * failure during setup or in the prepared listener also releases the player and resets the row.
 */
package com.obtetec.recognizer.activities

import app.obtetec.adapters.SongListAdapter
import app.obtetec.adapters.SongViewHolder
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import playback.PollRunnable

// Prepares a player for the given url and starts it once it is ready
class PlayerStartTask(
    private val artistProfile: ArtistProfile,
    private val viewHolder: SongViewHolder,
    private val adapterSong: SongListAdapter,
    private val url: String,
    private val position: Int
) : Runnable {
    private val TAG = "ArtistProfile"

    override fun run() {
        try {
            // The handler is tied to the main looper, so the poll runnable runs on the UI thread
            // whatever thread calls run.
            val handler = Handler(Looper.getMainLooper())
            val newPlayer = MediaPlayer()

            newPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC)

            val newRunnable = PollRunnable(
                artistProfile, adapterSong, viewHolder,
                position, newPlayer, handler
            )
            // These are stored before prepareAsync because the listeners read them back from
            // artistProfile instead of capturing them.
            artistProfile.handler = handler
            artistProfile.player = newPlayer
            artistProfile.pollRunnable = newRunnable

            newPlayer.setOnPreparedListener { currentMediaPlayer ->
                try {
                    // The same lock guards the completion listener, so start-up and teardown of
                    // the row never interleave.
                    synchronized(artistProfile.lock) {
                        viewHolder.seekBar.max = currentMediaPlayer.duration
                        viewHolder.playButton.visibility = View.GONE
                        viewHolder.seekBar.visibility = View.VISIBLE
                        viewHolder.playerLayout.isClickable = true
                        currentMediaPlayer.start()
                        // A delay of 0 queues the first poll for the next pass of the main loop.
                        artistProfile.handler?.postDelayed(
                            artistProfile.pollRunnable!!, 0
                        )
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "Error in OnPreparedListener", e)
                    artistProfile.releasePlayer()
                    adapterSong.resetViewHolder(viewHolder, position)
                }
            }

            newPlayer.setOnCompletionListener {
                synchronized(artistProfile.lock) {
                    // The poll runnable is removed first so it stops reading a player that is
                    // about to be released.
                    artistProfile.handler?.removeCallbacks(artistProfile.pollRunnable!!)
                    artistProfile.releasePlayer()
                    adapterSong.resetViewHolder(viewHolder, position)
                }
            }

            newPlayer.setOnErrorListener(
                MediaErrorListener(artistProfile, adapterSong, viewHolder, position)
            )

            newPlayer.setDataSource(url)
            newPlayer.prepareAsync()
        } catch (e: Exception) {
            Log.e(TAG, "Error initializing player", e)
            artistProfile.releasePlayer()
            adapterSong.resetViewHolder(viewHolder, position)
        }
    }
}
