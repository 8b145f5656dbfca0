/*
 * Immutable pairing of a count with a timestamp; as a data class it gets value equality and
 * copy().
 */
package com.obtetec.recognizer.activities

data class LimitState(val count: Int, val timestamp: Long)
