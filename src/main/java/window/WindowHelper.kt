package window

import android.os.Build
import android.view.View
import android.view.Window

/** Lets the screen draw behind the system bars (false) or keeps it inside them (true). */
object WindowHelper {
    fun configureWindow(window: Window, decorFitsSystemWindows: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(decorFitsSystemWindows)
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = if (decorFitsSystemWindows) View.SYSTEM_UI_FLAG_VISIBLE
            else View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }
}
