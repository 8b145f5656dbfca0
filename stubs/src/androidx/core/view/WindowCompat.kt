// Stands in for androidx.core.view.WindowCompat (setDecorFitsSystemWindows, API 30+ as run here).
package androidx.core.view

import android.view.Window

object WindowCompat {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun setDecorFitsSystemWindows(window: Window, decorFitsSystemWindows: Boolean) =
        window.setDecorFitsSystemWindows(decorFitsSystemWindows)
}
