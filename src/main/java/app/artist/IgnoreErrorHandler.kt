package app.artist

/**
 * A handler that drops the throwable, for callers where a failure needs no reaction.
 */
val IGNORE_ERROR: (Throwable) -> Unit = {}

/** The same handler under the names the continuations of the artist page use. */
object IgnoreErrorHandler {
    val IGNORE_ERROR_2 = IGNORE_ERROR
    val IGNORE_ERROR_3 = IGNORE_ERROR
    val IGNORE_ERROR_4 = IGNORE_ERROR
    val IGNORE_ERROR_5 = IGNORE_ERROR
    val IGNORE_ERROR_6 = IGNORE_ERROR
    val IGNORE_ERROR_7 = IGNORE_ERROR
}
