// Stands in for the log transport's CCT backend: its request (URL, API key, body), its answer (status,
// redirect URL, wait time before the next request) and the backend's encoder and read timeout.
package cct

import json.JsonEncoder
import java.net.URL

class BackendRequest(@JvmField val url: URL, @JvmField val apiKey: String?, @JvmField val body: Any?)

class BackendResponse(@JvmField val code: Int, @JvmField val redirect: URL?, @JvmField val waitMillis: Long)

class CctBackend(@JvmField val encoder: JsonEncoder, @JvmField val readTimeout: Int = 40000)
