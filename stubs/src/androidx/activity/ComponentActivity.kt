// Stands in for androidx.activity.ComponentActivity: a LifecycleOwner Activity that routes onBackPressed through its
// OnBackPressedDispatcher and registers activity-result launchers (permissions, startActivityForResult).
package androidx.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ActivityCallbacks
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner

open class ComponentActivity : Activity(), LifecycleOwner {
    private val registry = LifecycleRegistry(this)
    private val launchers = HashMap<Int, Pair<ActivityResultContract<*, *>, ActivityResultCallback<*>>>()
    /**
     * Request codes count up from this fixed start, whereas androidx draws random request codes
     * and keeps them in saved state so that a launcher still gets its result after the activity is
     * recreated.
     */
    private var nextRequestCode = 0xA000

    override val lifecycle: Lifecycle get() = registry

    val onBackPressedDispatcher = OnBackPressedDispatcher { super.onBackPressed() }

    init {
        registerActivityLifecycleCallbacks(object : ActivityCallbacks() {
            override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
                ProcessLifecycleOwner.init(application)
            }
            override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) = event(Lifecycle.Event.ON_CREATE)
            override fun onActivityPostStarted(activity: Activity) = event(Lifecycle.Event.ON_START)
            override fun onActivityPostResumed(activity: Activity) = event(Lifecycle.Event.ON_RESUME)
            override fun onActivityPrePaused(activity: Activity) = event(Lifecycle.Event.ON_PAUSE)
            override fun onActivityPreStopped(activity: Activity) = event(Lifecycle.Event.ON_STOP)
            override fun onActivityPreDestroyed(activity: Activity) = event(Lifecycle.Event.ON_DESTROY)
        })
    }

    private fun event(event: Lifecycle.Event) = registry.handleLifecycleEvent(event)

    @Deprecated("use onBackPressedDispatcher")
    override fun onBackPressed() {
        onBackPressedDispatcher.onBackPressed()
    }

    fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> {
        // Registering works here at any point in the lifecycle; androidx throws
        // IllegalStateException when an activity registers once it is STARTED.
        val requestCode = nextRequestCode++
        launchers[requestCode] = contract to callback
        return object : ActivityResultLauncher<I>() {
            override val contract: ActivityResultContract<I, *> = contract

            override fun launch(input: I) {
                check(launchers.containsKey(requestCode)) { "Launcher has not been registered or was unregistered" }
                val synchronous = contract.getSynchronousResult(this@ComponentActivity, input)
                if (synchronous != null) {
                    Handler(Looper.getMainLooper()).post { launchers[requestCode]?.let { callback.onActivityResult(synchronous.value) } }
                    return
                }
                val intent = contract.createIntent(this@ComponentActivity, input)
                if (intent.action == ActivityResultContracts.ACTION_REQUEST_PERMISSIONS) {
                    requestPermissions(intent.getStringArrayExtra(ActivityResultContracts.EXTRA_PERMISSIONS)!!, requestCode)
                } else {
                    startActivityForResult(intent, requestCode)
                }
            }

            override fun unregister() {
                launchers.remove(requestCode)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun dispatchResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val (contract, callback) = launchers[requestCode] ?: return false
        (callback as ActivityResultCallback<Any?>).onActivityResult(contract.parseResult(resultCode, data))
        return true
    }

    @Deprecated("use registerForActivityResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (!dispatchResult(requestCode, resultCode, data)) super.onActivityResult(requestCode, resultCode, data)
    }

    @Deprecated("use registerForActivityResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val data = Intent()
            .putExtra(ActivityResultContracts.EXTRA_PERMISSIONS, arrayOf(*permissions))
            .putExtra(ActivityResultContracts.EXTRA_PERMISSION_GRANT_RESULTS, grantResults)
        if (!dispatchResult(requestCode, RESULT_OK, data)) super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
