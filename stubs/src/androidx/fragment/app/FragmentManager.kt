// Stands in for androidx.fragment.app.FragmentManager, FragmentTransaction and FragmentLifecycleCallbacks: fragments
// move to min(host state, max lifecycle); their views are announced to the FragmentLifecycleCallbacks.
package androidx.fragment.app

import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import java.util.concurrent.CopyOnWriteArrayList

class FragmentManager internal constructor(private val host: FragmentActivity) {
    private val added = ArrayList<Fragment>()
    private val callbacks = CopyOnWriteArrayList<FragmentLifecycleCallbacks>()
    internal var stateSaved = false
    private var stopped = false

    @get:JvmName("isStateSavedValue")
    val isStateSaved: Boolean get() = stateSaved || stopped

    fun isStateSaved(): Boolean = stateSaved || stopped

    private var destroyed = false

    @get:JvmName("isDestroyedValue")
    val isDestroyed: Boolean get() = destroyed

    fun isDestroyed(): Boolean = destroyed

    init {
        host.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE, Lifecycle.Event.ON_START, Lifecycle.Event.ON_RESUME -> {
                    stateSaved = false
                    stopped = false
                }
                Lifecycle.Event.ON_STOP -> stopped = true
                Lifecycle.Event.ON_DESTROY -> destroyed = true
                else -> {}
            }
            for (f in added.toList()) move(f)
        })
    }

    fun beginTransaction(): FragmentTransaction = FragmentTransaction(this)

    /**
     * recursive is ignored: androidx also reports fragments of child fragment managers when it is
     * true, while this stub has no child managers.
     */
    fun registerFragmentLifecycleCallbacks(cb: FragmentLifecycleCallbacks, recursive: Boolean) {
        callbacks.add(cb)
    }

    fun unregisterFragmentLifecycleCallbacks(cb: FragmentLifecycleCallbacks) {
        callbacks.remove(cb)
    }

    /** the fragment's state (its onSaveInstanceState and its view hierarchy), for Fragment.setInitialSavedState */
    fun saveFragmentInstanceState(fragment: Fragment): Fragment.SavedState? {
        if (fragment.manager !== this) throw IllegalStateException("Fragment $fragment is not currently in the FragmentManager")
        if (fragment.level < 1) return null
        val state = Bundle()
        fragment.onSaveInstanceState(state)
        fragment.view?.let {
            val views = SparseArray<Parcelable>()
            it.saveHierarchyState(views)
            state.putSparseParcelableArray(VIEW_STATE, views)
        }
        return Fragment.SavedState(state)
    }

    internal fun execute(ops: List<Op>) {
        for (op in ops) {
            val f = op.fragment
            when (op.kind) {
                Op.ADD -> {
                    check(!f.added) { "Fragment already added: $f" }
                    f.manager = this
                    f.added = true
                    f.tag = op.tag
                    added.add(f)
                }
                Op.REMOVE -> {
                    f.added = false
                    added.remove(f)
                }
                else -> {
                    require(f.manager === this) { "Cannot setMaxLifecycle for Fragment not attached to FragmentManager $this" }
                    f.maxState = op.state!!
                }
            }
        }
        for (f in ops.map { it.fragment }.distinct()) move(f)
    }

    private fun hostLevel(): Int = when (host.lifecycle.currentState) {
        Lifecycle.State.DESTROYED -> 0
        Lifecycle.State.INITIALIZED -> 1
        Lifecycle.State.CREATED -> 2
        Lifecycle.State.STARTED -> 3
        Lifecycle.State.RESUMED -> 4
    }

    private fun move(f: Fragment) {
        val max = when (f.maxState) {
            Lifecycle.State.DESTROYED -> 0
            Lifecycle.State.INITIALIZED, Lifecycle.State.CREATED -> 1
            Lifecycle.State.STARTED -> 3
            Lifecycle.State.RESUMED -> 4
        }
        val target = if (!f.added || destroyed) 0 else minOf(hostLevel(), max)
        while (f.level < target) up(f)
        while (f.level > target) down(f)
        if (!f.added && f.level == 0) f.manager = null
    }

    private fun up(f: Fragment) {
        val saved = f.savedState
        when (f.level) {
            0 -> {
                f.host = host
                f.onAttach(host)
                f.onCreate(saved)
                f.registry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
            }
            1 -> {
                val view = f.onCreateView(host.layoutInflater, null, saved)
                f.view = view
                if (view != null) {
                    f.onViewCreated(view, saved)
                    saved?.getSparseParcelableArray<Parcelable>(VIEW_STATE)?.let { view.restoreHierarchyState(it) }
                    for (cb in callbacks) cb.onFragmentViewCreated(this, f, view, saved)
                }
            }
            2 -> {
                f.onStart()
                f.registry.handleLifecycleEvent(Lifecycle.Event.ON_START)
            }
            else -> {
                f.onResume()
                f.registry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
                f.savedState = null
            }
        }
        f.level++
    }

    private fun down(f: Fragment) {
        when (f.level) {
            4 -> {
                f.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                f.onPause()
            }
            3 -> {
                f.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                f.onStop()
            }
            2 -> {
                val view = f.view
                f.onDestroyView()
                (view?.parent as? ViewGroup)?.removeView(view)
                f.view = null
            }
            else -> {
                f.registry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                f.onDestroy()
                f.onDetach()
                f.host = null
            }
        }
        f.level--
    }

    abstract class FragmentLifecycleCallbacks {
        /**
         * Only the view-created event is reported; androidx's FragmentLifecycleCallbacks also get
         * attach, create, start, resume and the matching teardown events.
         */
        open fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {}
    }

    internal class Op(val kind: Int, val fragment: Fragment, val tag: String? = null, val state: Lifecycle.State? = null) {
        companion object {
            const val ADD = 0
            const val REMOVE = 1
            const val MAX_LIFECYCLE = 2
        }
    }

    internal companion object {
        const val VIEW_STATE = "android:view_state"
    }
}

class FragmentTransaction internal constructor(private val manager: FragmentManager) {
    private val ops = ArrayList<FragmentManager.Op>()
    private var committed = false

    @get:JvmName("isEmptyValue")
    val isEmpty: Boolean get() = ops.isEmpty()

    fun isEmpty(): Boolean = ops.isEmpty()

    fun add(fragment: Fragment, tag: String?): FragmentTransaction {
        ops.add(FragmentManager.Op(FragmentManager.Op.ADD, fragment, tag))
        return this
    }

    fun remove(fragment: Fragment): FragmentTransaction {
        ops.add(FragmentManager.Op(FragmentManager.Op.REMOVE, fragment))
        return this
    }

    fun setMaxLifecycle(fragment: Fragment, state: Lifecycle.State): FragmentTransaction {
        // INITIALIZED is refused in every case; androidx refuses it only once the fragment has
        // been created, and always refuses DESTROYED.
        require(state != Lifecycle.State.DESTROYED && state != Lifecycle.State.INITIALIZED) {
            "Cannot set maximum Lifecycle to $state"
        }
        ops.add(FragmentManager.Op(FragmentManager.Op.MAX_LIFECYCLE, fragment, state = state))
        return this
    }

    fun commitNow() {
        check(!committed) { "commit already called" }
        committed = true
        check(!manager.isStateSaved) { "Can not perform this action after onSaveInstanceState" }
        manager.execute(ops.toList())
    }
}
