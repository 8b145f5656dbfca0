package app.jalvito

import java.util.Locale

/**
 * The remote catalog, reached with the developer token that [developerTokenProvider] gives; a query
 * signature holds between [endTime] and [startTime] ms of audio.
 */
open class Catalog(
    val developerTokenProvider: DeveloperTokenProvider,
    val locale: Locale? = null,
) : TimeBounds {
    override val startTime: Long get() = 12_000L
    override val endTime: Long get() = 3_000L
}

fun interface DeveloperTokenProvider {
    fun provideToken(): DeveloperToken
}
