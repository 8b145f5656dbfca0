/*
 * An error callback that accepts any Throwable and discards it.
 */
package app.artist

val IGNORE_ERROR: (Throwable) -> Unit = {}
