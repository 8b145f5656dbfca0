// Stands in for androidx.core.splashscreen: a view with the window background and app icon covers the window while
// the keep-on-screen condition holds, then goes to the exit listener; postSplashScreenTheme becomes the theme.
package androidx.core.splashscreen

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

class SplashScreen private constructor(private val activity: Activity) {
    private var keepOnScreen = KeepOnScreenCondition { false }
    private var exitListener: OnExitAnimationListener? = null
    private val handler = Handler(Looper.getMainLooper())
    private var background: Drawable? = null
    private var icon: Drawable? = null
    private var view: FrameLayout? = null
    private var iconView: ImageView? = null

    fun interface KeepOnScreenCondition {
        fun shouldKeepOnScreen(): Boolean
    }

    fun interface OnExitAnimationListener {
        fun onSplashScreenExit(splashScreenViewProvider: SplashScreenViewProvider)
    }

    fun setKeepOnScreenCondition(condition: KeepOnScreenCondition) {
        keepOnScreen = condition
    }

    fun setOnExitAnimationListener(listener: OnExitAnimationListener) {
        exitListener = listener
    }

    private fun install() {
        // The background is the theme's windowBackground and the icon is the app icon, whereas the
        // library reads windowSplashScreenBackground and windowSplashScreenAnimatedIcon from the
        // theme.
        background = activity.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowBackground)).run {
            getDrawable(0).also { recycle() }
        }
        icon = activity.applicationInfo.loadIcon(activity.packageManager)
        val postTheme = activity.resources.getIdentifier("postSplashScreenTheme", "attr", activity.packageName)
        val value = TypedValue()
        if (postTheme != 0 && activity.theme.resolveAttribute(postTheme, value, true) && value.resourceId != 0) {
            activity.setTheme(value.resourceId)
        }
        handler.post(::check)
    }

    private fun check() {
        if (activity.isFinishing || activity.isDestroyed) return
        val splash = view ?: FrameLayout(activity).also { splash ->
            splash.background = background
            val size = (160 * activity.resources.displayMetrics.density).toInt()
            iconView = ImageView(activity).apply { setImageDrawable(icon) }
            splash.addView(iconView, FrameLayout.LayoutParams(size, size, Gravity.CENTER))
            splash.isClickable = true
            (activity.window.decorView as ViewGroup).addView(
                splash, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            view = splash
        }
        if (keepOnScreen.shouldKeepOnScreen()) {
            // The keep condition is polled every 16 ms here; the library instead checks it before
            // each frame is drawn and holds drawing while it is true.
            handler.postDelayed(::check, 16)
            return
        }
        val provider = SplashScreenViewProvider(splash, iconView!!)
        exitListener?.onSplashScreenExit(provider) ?: provider.remove()
    }

    companion object {
        /** shows the splash screen over this activity; call it before setContentView */
        @JvmStatic
        fun Activity.installSplashScreen(): SplashScreen = SplashScreen(this).also { it.install() }
    }
}

/** the splash screen's view, handed to the exit listener, which removes it when its animation ends */
class SplashScreenViewProvider internal constructor(val view: View, val iconView: View) {
    fun remove() {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
