// Stands in for Coil's ImageRequest (with its Builder) and Disposable: what to load, into which ImageView, how.
package coil.request

import android.content.Context
import android.widget.ImageView
import coil.transform.Transformation

class ImageRequest private constructor(
    val context: Context,
    val data: Any?,
    val target: ImageView?,
    val crossfadeMillis: Int,
    val placeholder: Int,
    val error: Int,
    val transformations: List<Transformation>
) {
    class Builder(private val context: Context) {
        private var data: Any? = null
        private var target: ImageView? = null
        private var crossfadeMillis = 0
        private var placeholder = 0
        private var error = 0
        private var transformations: List<Transformation> = emptyList()

        fun data(data: Any?) = apply { this.data = data }
        fun target(imageView: ImageView) = apply { target = imageView }
        fun crossfade(enable: Boolean) = apply { crossfadeMillis = if (enable) 100 else 0 }
        fun crossfade(durationMillis: Int) = apply { crossfadeMillis = durationMillis }
        fun placeholder(drawableResId: Int) = apply { placeholder = drawableResId }
        fun error(drawableResId: Int) = apply { error = drawableResId }
        fun transformations(vararg transformations: Transformation) = apply { this.transformations = transformations.toList() }
        fun transformations(transformations: List<Transformation>) = apply { this.transformations = transformations.toList() }

        fun build() = ImageRequest(context, data, target, crossfadeMillis, placeholder, error, transformations)
    }
}

interface Disposable {
    fun dispose()
}
