// Stands in for Coil's ImageLoader and Coil.imageLoader: fetches a URL on a background thread, decodes, transforms
// and sets it into the ImageView on the main thread (placeholder, error, crossfade, memory cache; newer request wins).
package coil

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.util.LruCache
import android.widget.ImageView
import coil.request.Disposable
import coil.request.ImageRequest
import coil.size.Size
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.WeakHashMap

interface ImageLoader {
    fun enqueue(request: ImageRequest): Disposable
}

internal class RealImageLoader : ImageLoader {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val running = WeakHashMap<ImageView, Job>()
    private val cache = object : LruCache<String, Bitmap>(32 * 1024 * 1024) {
        override fun sizeOf(key: String, value: Bitmap): Int = value.allocationByteCount
    }

    override fun enqueue(request: ImageRequest): Disposable {
        val target = request.target
        target?.let { running.remove(it)?.cancel() }
        val data = request.data
        val key = data.toString() + request.transformations.joinToString("") { "|" + it.cacheKey }
        val cached = cache.get(key)
        if (target != null) {
            when {
                cached != null -> target.setImageBitmap(cached)
                request.placeholder != 0 -> target.setImageResource(request.placeholder)
            }
        }
        if (cached != null) return Done(Job().apply { complete() })
        val job = scope.launch {
            val bitmap = try {
                withContext(Dispatchers.IO) {
                    val connection = URL(data.toString()).openConnection()
                    connection.connectTimeout = 15000
                    connection.readTimeout = 15000
                    if (connection is HttpURLConnection && connection.responseCode !in 200..299) {
                        throw IOException("HTTP ${connection.responseCode} for $data")
                    }
                    var result = connection.getInputStream().buffered().use { BitmapFactory.decodeStream(it) }
                        ?: throw IOException("cannot decode $data")
                    for (t in request.transformations) result = t.transform(result, Size.ORIGINAL)
                    result
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (target != null && request.error != 0) target.setImageResource(request.error)
                return@launch
            }
            cache.put(key, bitmap)
            if (target == null) return@launch
            val image = BitmapDrawable(target.resources, bitmap)
            if (request.crossfadeMillis <= 0) {
                target.setImageDrawable(image)
                return@launch
            }
            val fade = TransitionDrawable(arrayOf(target.drawable ?: ColorDrawable(Color.TRANSPARENT), image))
            fade.isCrossFadeEnabled = true
            target.setImageDrawable(fade)
            fade.startTransition(request.crossfadeMillis)
            target.postDelayed({ if (target.drawable === fade) target.setImageDrawable(image) }, request.crossfadeMillis.toLong())
        }
        target?.let { running[it] = job }
        return Done(job)
    }

    private class Done(private val job: Job) : Disposable {
        override fun dispose() = job.cancel()
    }
}

object Coil {
    private var loader: ImageLoader? = null

    @JvmStatic
    @Synchronized
    fun imageLoader(context: Context): ImageLoader =
        loader ?: RealImageLoader().also { loader = it }
}
