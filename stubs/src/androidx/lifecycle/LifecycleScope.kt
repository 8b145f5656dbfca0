// Stands in for lifecycle-runtime-ktx: lifecycleScope / Lifecycle.coroutineScope, a main-thread scope that is
// cancelled when its lifecycle is destroyed.
package androidx.lifecycle

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

abstract class LifecycleCoroutineScope internal constructor() : CoroutineScope {
    internal abstract val lifecycle: Lifecycle
}

private class LifecycleCoroutineScopeImpl(override val lifecycle: Lifecycle) :
    LifecycleCoroutineScope(), LifecycleEventObserver {
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Main.immediate

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (lifecycle.currentState <= Lifecycle.State.DESTROYED) {
            lifecycle.removeObserver(this)
            coroutineContext.cancel()
        }
    }
}

val Lifecycle.coroutineScope: LifecycleCoroutineScope
    get() = scope ?: LifecycleCoroutineScopeImpl(this).also {
        scope = it
        // The observer is added at once on the calling thread, whereas AndroidX adds it from a
        // coroutine on Dispatchers.Main.immediate.
        if (currentState == Lifecycle.State.DESTROYED) it.coroutineContext.cancel() else addObserver(it)
    }

val LifecycleOwner.lifecycleScope: LifecycleCoroutineScope
    get() = lifecycle.coroutineScope
