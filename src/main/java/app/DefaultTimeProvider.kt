package app

import app.timing.TimeProvider

/** The wall clock. */
object DefaultTimeProvider : TimeProvider {
    override fun currentTimeMillis() = System.currentTimeMillis()
}
