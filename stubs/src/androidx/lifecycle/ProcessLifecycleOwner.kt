// Stands in for androidx.lifecycle.ProcessLifecycleOwner: RESUMED when the first activity starts, back to CREATED
// 700 ms after the last started activity stops; a new Application gets a fresh lifecycle.
package androidx.lifecycle

import android.app.Activity
import android.app.ActivityThread
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper

class ProcessLifecycleOwner private constructor() : LifecycleOwner {
    private var registry = LifecycleRegistry(this)
    private var handler: Handler? = null
    private var app: Application? = null
    private var started = 0
    private val delayedStop = Runnable { if (started == 0) registry.currentState = Lifecycle.State.CREATED }

    override val lifecycle: Lifecycle get() = registry

    private val callbacks = object : ActivityCallbacks() {
        override fun onActivityPostStarted(activity: Activity) {
            if (activity.application !== app) return
            handler?.removeCallbacks(delayedStop)
            if (++started == 1) registry.currentState = Lifecycle.State.RESUMED
        }

        override fun onActivityStopped(activity: Activity) {
            if (activity.application === app && started > 0 && --started == 0) handler?.postDelayed(delayedStop, 700)
        }
    }

    companion object {
        private val instance = ProcessLifecycleOwner()

        /** the process owner; it hooks itself to the running Application as soon as one is known */
        @JvmStatic
        fun get(): LifecycleOwner {
            ActivityThread.currentApplication()?.let { init(it) }
            return instance
        }

        /** hooks the process lifecycle to [app]'s activity callbacks (get() and every ComponentActivity call it) */
        @JvmStatic
        fun init(app: Application) = with(instance) {
            if (this.app === app) return
            this.app = app
            registry = LifecycleRegistry(this)
            registry.currentState = Lifecycle.State.CREATED
            started = 0
            handler = Handler(Looper.getMainLooper())
            app.registerActivityLifecycleCallbacks(callbacks)
        }
    }
}

/** activity callbacks that do nothing unless overridden */
internal open class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
