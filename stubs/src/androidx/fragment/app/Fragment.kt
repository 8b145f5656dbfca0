// Stands in for androidx.fragment.app.Fragment: a piece of a screen with arguments, its own lifecycle and a
// view made by onCreateView, driven by its FragmentManager (see FragmentManager.kt).
package androidx.fragment.app

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry

open class Fragment : LifecycleOwner {
    internal var manager: FragmentManager? = null
    internal var host: FragmentActivity? = null
    /** 0 none, 1 created, 2 view created, 3 started, 4 resumed */
    internal var level = 0
    internal var added = false
    internal var maxState = Lifecycle.State.RESUMED
    internal var savedState: Bundle? = null
    internal val registry = LifecycleRegistry(this)

    override val lifecycle: Lifecycle get() = registry

    var tag: String? = null
        internal set

    var arguments: Bundle? = null
        set(value) {
            check(manager?.isStateSaved != true) { "Fragment already added and state has been saved" }
            field = value
        }

    var view: View? = null
        internal set

    val isAdded: Boolean get() = host != null && added
    val context: Context? get() = host

    val parentFragmentManager: FragmentManager
        get() = manager ?: throw IllegalStateException("Fragment $this not associated with a fragment manager.")

    fun requireContext(): Context = host ?: throw IllegalStateException("Fragment $this not attached to a context.")

    /** state to start from when the fragment is next added (from FragmentManager.saveFragmentInstanceState) */
    fun setInitialSavedState(state: SavedState?) {
        check(manager == null) { "Fragment already added" }
        savedState = state?.state
    }

    open fun setMenuVisibility(menuVisible: Boolean) {}

    open fun onAttach(context: Context) {}
    open fun onCreate(savedInstanceState: Bundle?) {}
    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = null
    open fun onViewCreated(view: View, savedInstanceState: Bundle?) {}
    open fun onStart() {}
    open fun onResume() {}
    open fun onPause() {}
    open fun onStop() {}
    open fun onDestroyView() {}
    open fun onDestroy() {}
    open fun onDetach() {}
    open fun onSaveInstanceState(outState: Bundle) {}

    override fun toString(): String =
        javaClass.simpleName + "{" + Integer.toHexString(System.identityHashCode(this)) + "}" + (tag?.let { " tag=$it" } ?: "")

    /** a fragment's saved state, as FragmentManager.saveFragmentInstanceState returns it */
    class SavedState internal constructor(internal val state: Bundle?)
}
