package app.jalvito

/**
 * This class is a wrapper around the developer [token] string.
 *
 * @param [token] The developer token.
 */
data class DeveloperToken(
    private val token: String
) {
    /**
     * Accessor property allowing access to the returned token value.
     */
    fun getTokenValue() = token
}
