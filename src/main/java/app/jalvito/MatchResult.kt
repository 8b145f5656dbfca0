package app.jalvito

/**
 * Represents the possible results of a match:
 * - Match
 * - NoMatch
 * - Error
 */
sealed class MatchResult {
    /**
     * A successful match holding the [items] and the [signature] used for it.
     *
     * @param [items] the matched items.
     * @param [signature] the signature which served as the query for this operation.
     */
    data class Match(
        val items: List<MatchedMediaItem>,
        val signature: AudioSample
    ) : MatchResult()

    /**
     * A result without a match, holding the [querySignature] used for the query.
     * To access the [querySignature], refer to [getSignature].
     */
    data class NoMatch(private val querySignature: AudioSample) : MatchResult() {
        /**
         * Accessor property used to query the stored [querySignature] variable.
         */
        fun getSignature() = querySignature
    }

    /**
     * A failed match.
     *
     * @param [exception] the error that caused the failure.
     * Type: [MatchException]
     *
     * @param [querySignature] the signature used for the query, if any.
     *
     * To access the defined [exception] or [querySignature] variable, refer to the getter
     * methods [getError] and [getSignature].
     */
    data class MatchError(
        private val exception: MatchException,
        private val querySignature: AudioSample?
    ) : MatchResult() {
        /**
         * Accessor property used to query the error of the recognition process.
         */
        fun getError() = exception
        /**
         * Accessor property used to query the query signature.
         */
        fun getSignature() = querySignature
    }
}
