/*
 * Handles a MediaPlayer error for one song row of the artist screen. It logs the codes, then
 * releases the profile's player and resets that row while holding profile.lock. Returning true
 * marks the error as handled, so MediaPlayer does not go on to call its completion listener.
 */
package com.obtetec.recognizer.activities

import app.obtetec.adapters.SongListAdapter
import app.obtetec.adapters.SongViewHolder
import android.media.MediaPlayer
import android.util.Log

/**
 * OnErrorListener that tears down the MediaPlayer and
 * resets the associated ViewHolder.
 */
class MediaErrorListener(
    private val profile: ArtistProfile,
    private val adapter: SongListAdapter,
    private val holder: SongViewHolder,
    private val position: Int
) : MediaPlayer.OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        Log.e("ArtistProfile", "MediaPlayer Error: what=$what extra=$extra")
        // Holding the shared lock keeps the release and reset from interleaving with other code
        // that locks profile.lock.
        synchronized(profile.lock) {
            profile.releasePlayer()
            adapter.resetViewHolder(holder, position)
        }
        return true
    }
}
