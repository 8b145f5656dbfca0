// Stands in for the second recognizer's worker thread: records 16-bit PCM through AudioRecord, posts it to
// http://<host>/v1/identify (backup host on failure) and hands the body to the config's listener on the main thread.
package worker

import android.media.AudioFormat
import android.media.AudioRecord
import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.android.volley.VolleyError
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.ByteBuffer
import java.nio.ByteOrder
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import recognition.RecognitionResponse
import recognition.RecognizerConfig
import recognition.SecondRecognizer

class RecognizerThread(
    recorder: Any?,
    private val url: String?,
    private val config: RecognizerConfig,
    private val client: SecondRecognizer,
    private val headers: Map<String, String>
) : Thread("RecognizerThread") {
    @Volatile private var cancelled = false
    @Volatile private var connection: HttpURLConnection? = null

    init {
        isDaemon = true
    }

    fun cancel() {
        cancelled = true
        connection?.disconnect()
        interrupt()
    }

    override fun run() {
        val body: String? = try {
            val audio = audio(record())
            if (cancelled) return
            val backup = config.backupHost?.let { "http://$it/v1/identify" }
            try {
                identify(url ?: throw IOException("No host"), config.accessKey, config.accessSecret, audio)
            } catch (e: IOException) {
                if (backup == null || cancelled) throw e
                identify(backup, config.backupAccessKey, config.backupAccessSecret, audio)
            }
        } catch (e: Exception) {
            if (cancelled) return
            config.errorLogger?.onErrorResponse(VolleyError(e.toString()))
            Handler(Looper.getMainLooper()).post { if (!cancelled) config.listener?.onError(e.toString()) }
            null
        }
        client.started = false
        if (body != null) Handler(Looper.getMainLooper()).post {
            if (!cancelled) config.listener?.onResult(RecognitionResponse(body))
        }
    }

    private fun record(): ShortArray {
        val rc = config.recorderConfig
        val channel = AudioFormat.CHANNEL_IN_MONO
        val encoding = AudioFormat.ENCODING_PCM_16BIT
        val size = maxOf(AudioRecord.getMinBufferSize(rc.sampleRate, channel, encoding), rc.sampleRate * 2)
        val record = AudioRecord(rc.b, rc.sampleRate, channel, encoding, size)
        val pcm = ShortArray(rc.sampleRate * rc.seconds)
        var n = 0
        try {
            record.startRecording()
            while (n < pcm.size && !cancelled) {
                val read = record.read(pcm, n, minOf(pcm.size - n, 4096))
                if (read <= 0) break
                n += read
            }
        } finally {
            if (record.recordingState == AudioRecord.RECORDSTATE_RECORDING) record.stop()
            record.release()
        }
        return pcm.copyOf(n)
    }

    /** Little-endian PCM bytes, behind a WAV header when the recorder config's a is set. */
    private fun audio(pcm: ShortArray): ByteArray {
        val data = ByteBuffer.allocate(pcm.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        pcm.forEach { data.putShort(it) }
        if (!config.recorderConfig.a) return data.array()
        val rate = config.recorderConfig.sampleRate
        val head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        head.put("RIFF".toByteArray()).putInt(36 + pcm.size * 2).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(pcm.size * 2)
        return ByteArrayOutputStream().apply { write(head.array()); write(data.array()) }.toByteArray()
    }

    private fun identify(url: String, key: String?, secret: String?, audio: ByteArray): String {
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        val conn = URL(url).openConnection() as HttpURLConnection
        connection = conn
        try {
            conn.requestMethod = "POST"
            conn.doOutput = true
            conn.connectTimeout = 10000
            conn.readTimeout = 15000
            conn.setRequestProperty("Content-Type", if (config.recorderConfig.a) "audio/wav" else "application/octet-stream")
            conn.setRequestProperty("sample-rate", config.recorderConfig.sampleRate.toString())
            headers.forEach { (name, value) -> conn.setRequestProperty(name, value) }
            conn.setRequestProperty("access-key", key ?: "")
            conn.setRequestProperty("timestamp", timestamp)
            conn.setRequestProperty("signature", sign(secret ?: "", "POST\n/v1/identify\n$key\naudio\n1\n$timestamp"))
            conn.outputStream.use { it.write(audio) }
            if (conn.responseCode / 100 != 2) throw IOException("HTTP ${conn.responseCode} from $url")
            return conn.inputStream.bufferedReader().use { it.readText() }
        } finally {
            conn.disconnect()
        }
    }

    private fun sign(secret: String, text: String): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(secret.ifEmpty { " " }.toByteArray(), "HmacSHA1"))
        return Base64.encodeToString(mac.doFinal(text.toByteArray()), Base64.NO_WRAP)
    }
}
