package app.jalvito

import java.util.Locale

/**
 * The remote catalog, reached with the developer token that [developerTokenProvider] gives; a query
 * signature holds between [minSignatureDurationMs] and [maxSignatureDurationMs] ms of audio.
 */
open class Catalog(
    val developerTokenProvider: DeveloperTokenProvider,
    val locale: Locale? = null,
) : TimeBounds {
    override val maxSignatureDurationMs: Long get() = 12_000L
    override val minSignatureDurationMs: Long get() = 3_000L
}

fun interface DeveloperTokenProvider {
    fun provideToken(): DeveloperToken
}
