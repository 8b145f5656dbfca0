package recognition.client

interface BaseUrlProvider {
    val url: String
}

/**
 * The recognition server's base URL: [baseUrl] when set, else the system property
 * `recognition.base.url`, else the stand-in server's default address.
 */
class ShazamBaseUrlProvider : BaseUrlProvider {
    override val url: String
        get() = baseUrl ?: System.getProperty(PROPERTY) ?: "http://127.0.0.1/catalog/"

    companion object {
        const val PROPERTY = "recognition.base.url"

        @Volatile
        var baseUrl: String? = null
    }
}
