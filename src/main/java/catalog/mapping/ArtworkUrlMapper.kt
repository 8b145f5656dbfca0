package catalog.mapping

import com.shazam.jalvito.internal.catalog.shazam.server.model.Artwork
import java.net.URL

private const val ARTWORK_MAX_HEIGHT = 800

internal object ArtworkUrlMapper : (Artwork) -> URL? {

    // Caps the height and scales the width by the same factor to keep the aspect ratio
    override fun invoke(artwork: Artwork): URL? =
        if (artwork.isUnusable()) {
            null
        } else {
            // isUnusable returned false, so url is non-blank here. For example, width 1200 and
            // height 1600 give a factor of 800/1600 = 0.5, so {w} becomes 600 and {h} becomes 800.
            // With no height, the width stays unchanged.
            requireNotNull(artwork.url).replacePlaceholder(
                "{w}",
                artwork.width
                    ?.times(artwork.height?.let { it.coerceAtMost(ARTWORK_MAX_HEIGHT).toFloat() / it } ?: 1.0f)
                    ?.toInt(),
            )
                .replacePlaceholder(
                    "{h}", artwork.height?.coerceAtMost(ARTWORK_MAX_HEIGHT)
                )
                .replace("{f}", "jpg")
                .let { URL(it) }
        }

    // Unusable when the URL is blank or contains a placeholder without a matching dimension
    private fun Artwork.isUnusable(): Boolean =
        url.isNullOrBlank() ||
                requireNotNull(url).let {
                    !((!it.contains("{w}") || width != null) &&
                            (!it.contains("{h}") || height != null))
                }

    private fun String.replacePlaceholder(placeholder: String, replacement: Int?): String =
        when {
            !contains(placeholder) -> this
            // invoke never gets here, because isUnusable already rejects a URL whose placeholder
            // lacks its dimension.
            replacement == null -> throw IllegalArgumentException(
                "String contained $placeholder but no replacement was passed"
            )
            else -> replace(placeholder, replacement.toString())
        }
}
