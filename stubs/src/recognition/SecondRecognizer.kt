// Stands in for the second recognizer's client library: its config (hosts, keys, recorder settings,
// listener, error logger), the client a screen keeps (SecondRecognizer), its listener and response.
package recognition

import android.content.Context
import com.android.volley.Response
import worker.RecognizerThread

class RecognizerConfig {
    var context: Context? = null
    var listener: RecognizerListener? = null
    var host: String? = null
    var accessKey: String? = null
    var accessSecret: String? = null
    var backupHost: String? = null
    var backupAccessKey: String? = null
    var backupAccessSecret: String? = null
    val recorderConfig = RecorderConfig()
    var errorLogger: Response.ErrorListener? = null
}

/** How the audio is taken: a sends it as a WAV file (false: raw PCM), b the AudioRecord source, then rate and length. */
class RecorderConfig {
    @JvmField var a = false
    @JvmField var b = 0
    @JvmField var sampleRate = 16000
    @JvmField var seconds = 5
}

interface RecognizerListener {
    /** Called on the main thread with the server's JSON body (or a status-only body on an error). */
    fun onResult(response: RecognitionResponse)
    /** Called on the main thread when recording or the request failed. */
    fun onError(message: String)
}

class RecognitionResponse(val body: String)

/** The client: url is http://<host>/v1/identify; a() stops a running recognition. */
class SecondRecognizer(@Volatile var config: RecognizerConfig?) {
    @Volatile var started = false
    var url: String? = config?.host?.let { "http://$it/v1/identify" }
    var dkToken: String? = null
    @Volatile var thread: RecognizerThread? = null

    fun platform() = "android"

    fun a() {
        thread?.cancel()
        thread = null
        started = false
    }
}
