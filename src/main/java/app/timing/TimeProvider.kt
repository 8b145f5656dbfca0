package app.timing

interface TimeProvider {
    fun currentTimeMillis(): Long
}
