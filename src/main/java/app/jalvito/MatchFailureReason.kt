package app.jalvito

/**
 * Enumerates the possible failure reasons of match operations.
 *
 * Enumerable members:
 * - PROVIDED_EMPTY_AUDIO_DATA
 * - MATCH_ATTEMPT_FAILED
 * - UNAUTHORIZED
 * - INVALID_SIGNATURE
 * - INVALID_SIGNATURE_DURATION
 */
enum class MatchFailureReason {
    /**
     * Ordinals follow this order, so inserting a constant shifts those after it.
     */
    PROVIDED_EMPTY_AUDIO_DATA,
    MATCH_ATTEMPT_FAILED,
    UNAUTHORIZED,
    INVALID_SIGNATURE,
    INVALID_SIGNATURE_DURATION
}
