/*
 * Extends a media item with how one match aligned to it: speed and frequency skew, match offset,
 * and when the audio began.
 */
package app.jalvito

import app.timing.Timestamp

class MatchedMediaItem(
    mediaItem: MediaItem,
    val speedSkew: Float? = null,
    val frequencySkew: Float? = null,
    val matchOffsetInMs: Float? = null,
    val audioStartTimestamp: Timestamp
) : MediaItem(mediaItem) {

    /**
     * Null when no offset is set; otherwise the offset minus the audio start, so a 5000 ms offset
     * with a 1200 ms start gives 3800.
     */
    fun getAdjustedMatchOffset() = matchOffsetInMs?.minus(audioStartTimestamp.toMillis())

    /**
     * audioStartTimestamp is neither compared here nor hashed below, and a plain MediaItem with
     * the same parameters never equals this because the classes differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as MatchedMediaItem

        if (speedSkew != other.speedSkew) return false
        if (frequencySkew != other.frequencySkew) return false
        if (matchOffsetInMs != other.matchOffsetInMs) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + (speedSkew?.hashCode() ?: 0)
        result = 31 * result + (frequencySkew?.hashCode() ?: 0)
        result = 31 * result + (matchOffsetInMs?.hashCode() ?: 0)
        return result
    }
}
