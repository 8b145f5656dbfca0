package app

import app.timing.TimeProvider

object DefaultTimeProvider : TimeProvider {
    override fun currentTimeMillis() = System.currentTimeMillis()
}
