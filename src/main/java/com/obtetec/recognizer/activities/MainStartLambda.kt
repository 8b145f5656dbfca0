package com.obtetec.recognizer.activities

/**
 * Returns whatever Main.fetchShazamToken yields for w, unchanged.
 */
suspend fun mainStart(w: Main) = Main.fetchShazamToken(w)
