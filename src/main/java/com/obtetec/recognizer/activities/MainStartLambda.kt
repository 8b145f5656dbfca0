package com.obtetec.recognizer.activities

/**
 * Returns whatever Main.fetchShazamToken yields for main, unchanged.
 */
suspend fun fetchDeveloperToken(main: Main) = Main.fetchShazamToken(main)
