package insets

import android.view.View

/**
 * Pads screens clear of the system bars, and gives the second recognizer's keys, which come from
 * settings (the system properties recognizer.access.key and recognizer.access.secret).
 */
object InsetsHelper {
    val recognizerAccessKey: String? get() = System.getProperty("recognizer.access.key")
    val recognizerAccessSecret: String? get() = System.getProperty("recognizer.access.secret")

    /**
     * With [top] or [bottom] above 0, that edge is padded by the bar's inset plus the extra dp
     * ([topExtra], [bottomExtra]); the sides keep their padding.
     */
    fun insetsViews(view: View, top: Int, topExtra: Int, bottom: Int, bottomExtra: Int) {
        val density = view.resources.displayMetrics.density
        @Suppress("DEPRECATION")
        view.setOnApplyWindowInsetsListener { v, insets ->
            v.setPadding(
                v.paddingLeft,
                if (top > 0) insets.systemWindowInsetTop + (topExtra * density).toInt() else v.paddingTop,
                v.paddingRight,
                if (bottom > 0) insets.systemWindowInsetBottom + (bottomExtra * density).toInt() else v.paddingBottom
            )
            insets
        }
    }
}
