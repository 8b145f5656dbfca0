package app.artist

/** The artist page's click listener under its second name (kind 1 opens the artist on Spotify). */
typealias FragmentClickListener = ArtistClickListener
