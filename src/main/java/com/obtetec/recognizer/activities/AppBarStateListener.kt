package com.obtetec.recognizer.activities

import com.google.android.material.appbar.AppBarLayout

/**
 * State-change listener for ArtistProfile's AppBarLayout: swaps the
 * header titleText/subtitleText marquee flags when the bar
 * collapses or expands.
 */
class AppBarStateListener(
    private val profile: ArtistProfile
) : com.obtetec.recognizer.Helpers.AppBarStateChangeListener() {
    override fun onStateChanged(
        appBarLayout: AppBarLayout,
        state: com.obtetec.recognizer.Helpers.AppBarStateChangeListener.State
    ) {
        // Matches on the constant's name string, so renaming a State value silently skips its
        // branch.
        when (state.name) {
            "COLLAPSED" -> {
                // A marquee TextView scrolls only while selected: collapsing stops it, expanded or
                // idle restarts it.
                profile.binding.titleText.setSelected(false)
                profile.binding.subtitleText.setSelected(false)
            }
            "EXPANDED", "IDLE" -> {
                profile.binding.titleText.setSelected(true)
                profile.binding.subtitleText.setSelected(true)
            }
        }
    }
}
