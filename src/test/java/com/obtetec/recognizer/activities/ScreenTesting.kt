package com.obtetec.recognizer.activities

import start.AppStart

/** Runs the main looper (and lets background work post to it) until [done], for at most [ms]. */
fun runUntil(ms: Long = 15000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + ms
    while (!done() && System.currentTimeMillis() < end) AppStart.runFor(100)
}
