package app.obtetec.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.obtetec.recognizer.activities.ArtistProfile
import android.util.LongSparseArray

/**
 * Hosts one fragment per page, and item ids equal positions. fragments maps item id to fragment,
 * savedStates keeps state for items whose fragment was removed, and holderItemIds maps item id to
 * the container view id bound to it.
 */
class ArtistFragmentAdapter(fragmentActivity: ArtistProfile) :
    RecyclerView.Adapter<L0.f_2>() {

    val fragmentManager: FragmentManager
    val lifecycleRegistry: Lifecycle
    val fragments: LongSparseArray<Fragment> = LongSparseArray()
    val savedStates: LongSparseArray<Fragment.SavedState?> = LongSparseArray()
    val holderItemIds = LongSparseArray<Int>()
    var stateRestoring: Boolean = false
    var updateScheduled: Boolean = false
    var mediator: L0.e_2? = null
    val fragmentList: ArrayList<Fragment> = ArrayList()
    val titles: ArrayList<String> = ArrayList()

    init {
        fragmentManager = fragmentActivity.supportFragmentManager
        lifecycleRegistry = fragmentActivity.lifecycle

        // Stable ids are set only once hasObservers() is false. The exception ties this to stable IDs and
        // registered observers, so it has to happen here in the constructor.
        if (hasObservers()) {
            throw IllegalStateException(
                "Cannot change whether this adapter has "
                        + "stable IDs while the adapter has registered observers."
            )
        }
        setHasStableIds(true)
    }

    companion object {
        @JvmStatic
        fun attachToLayout(view: View, container: FrameLayout) {
            // A container holds at most one fragment view. The view leaves its old parent before
            // it is added, since a View can have only one parent.
            check(container.childCount <= 1) { "Design assumption violated." }

            if (view.parent === container) {
                return
            }

            if (container.childCount > 0) {
                container.removeAllViews()
            }

            if (view.parent != null) {
                (view.parent as ViewGroup).removeView(view)
            }

            container.addView(view)
        }
    }

    override fun getItemCount(): Int {
        return titles.size
    }

    /**
     * fragmentList and titles grow together here, so a position indexes both. The count comes from
     * titles.
     */
    fun addFragment(fragment: Fragment, title: String) {
        fragmentList.add(fragment)
        titles.add(title)
    }

    /**
     * Item id 2 is always the third fragment; isValidPosition and removeFragment rely on this.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Attaching a second time without detaching fails this require.
        require(mediator == null)
        val mediator = L0.e_2()
        mediator.f = this
        mediator.a = RecyclerView.NO_ID
        this.mediator = mediator
        val pager = L0.e_2.a(recyclerView)
        mediator.e = pager
        val callback = L0.c_2(0, mediator)
        mediator.b = callback
        pager.registerOnPageChangeCallback(callback)
        val observer = L0.d_2(0, mediator)
        mediator.c = observer
        // The detach unregisters these same three hooks: the pager callback, the data observer and the
        // lifecycle listener.
        registerAdapterDataObserver(observer)
        val stateListener = A0.a_2(1, mediator)
        mediator.d = stateListener
        lifecycleRegistry.addObserver(stateListener)
    }

    override fun onBindViewHolder(holder: L0.f_2, position: Int) {
        val newItemId = holder.itemId
        val container = holder.itemView as FrameLayout
        val viewHolderId = container.id
        val boundItemId = findItemIdForHolder(viewHolderId) // item currently bound to the VH
        if (boundItemId != null && boundItemId != newItemId) {
            // Clear out the Fragment as the holder is being re-used for a different item.
            removeFragment(boundItemId)
            holderItemIds.remove(boundItemId)
        }

        holderItemIds.put(newItemId, viewHolderId)
        val item = position.toLong()
        // A fragment is taken from fragmentList only the first time its item is bound. Any state
        // saved when it was last removed is handed to it first.
        if (fragments.indexOfKey(item) < 0) {
            val fragment = fragmentList[position]
            val savedState = savedStates.get(item)
            check(!fragment.isAdded) { "Fragment already added" }
            fragment.setInitialSavedState(savedState)
            fragments.put(item, fragment)
        }

        if (container.isAttachedToWindow) {
            check(container.parent == null) { "Design assumption violated." }
            container.addOnLayoutChangeListener(L0.a_2(this, container, holder))
        }

        // Each bind is a chance to run removals that were deferred while state was saved.
        commitPendingUpdates()
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): L0.f_2 {
        val container = FrameLayout(group.context) // Provide a container to add the Fragment to
        container.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        container.id = View.generateViewId() // Avoid clashing with possibly-reused 
        // view IDs
        container.isSaveEnabled = false // Item views shouldn't track their IDs since they can be 
        // reused.
        return L0.f_2(container)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        val unregister = mediator!!
        val pager = L0.e_2.a(recyclerView)
        val callback = unregister.b as L0.c_2
        pager.unregisterOnPageChangeCallback(callback)
        val observer = unregister.c as L0.d_2
        val adapter = unregister.f as ArtistFragmentAdapter
        adapter.unregisterAdapterDataObserver(observer)
        val stateListener = unregister.d as A0.a_2
        adapter.lifecycleRegistry.removeObserver(stateListener)
        unregister.e = null
        mediator = null
    }

    override fun onFailedToRecycleView(holder: L0.f_2): Boolean {
        return true
    }

    override fun onViewAttachedToWindow(holder: L0.f_2) {
        bindFragmentToHolder(holder)
        commitPendingUpdates()
    }

    /**
     * A recycled holder drops its fragment and its mapping, so the next bind starts clean.
     */
    override fun onViewRecycled(holder: L0.f_2) {
        val viewHolderId = (holder.itemView as FrameLayout).id
        val boundItemId = findItemIdForHolder(viewHolderId)
        if (boundItemId != null) {
            removeFragment(boundItemId)
            holderItemIds.remove(boundItemId)
        }
    }

    /**
     * With 3 titles, ids 0 to 2 are valid and id 3 is not.
     */
    fun isValidPosition(item: Long): Boolean {
        return item >= 0 && item < titles.size
    }

    fun commitPendingUpdates() {
        // Skipped while isStateSaved is true, the same condition under which removeFragment
        // defers and sets updateScheduled.
        if (!updateScheduled || fragmentManager.isStateSaved) {
            return
        }

        val toRemove: MutableSet<Long> = HashSet()
        run {
            // 1. find items that no longer have a valid position
            var i = 0
            while (i < fragments.size()) {
                val itemId = fragments.keyAt(i)
                if (!isValidPosition(itemId)) {
                    toRemove.add(itemId)
                    holderItemIds.remove(itemId)
                }
                i++
            }
        }

        // While restoring, unbound fragments are kept and updateScheduled stays true, so a later
        // call repeats this pass.
        if (!stateRestoring) {
            // 2. find items that are currently not bound
            updateScheduled = false
            var ix = 0
            while (ix < fragments.size()) {
                val itemId = fragments.keyAt(ix)
                if (holderItemIds.indexOfKey(itemId) < 0) {
                    // found item not bound to any VH
                    val matchingFragment = fragments.get(itemId)

                    // keep fragments whose view is still attached
                    if (matchingFragment != null && matchingFragment.view != null) {
                        val parent = matchingFragment.view!!.parent
                        if (parent != null) {
                            ix++
                            continue
                        }
                    }
                    toRemove.add(itemId)
                }
                ix++
            }
        }

        // Removal waits until both scans finish, because removeFragment shrinks fragments and
        // would shift the indices being walked.
        for (item in toRemove) {
            removeFragment(item)
        }
    }

    /**
     * Returns null for an unbound holder. Two items mapped to one holder id fail the check.
     */
    fun findItemIdForHolder(holderId: Int): Long? {
        var item: Long? = null
        var ix = 0
        while (ix < holderItemIds.size()) {
            if (holderItemIds.valueAt(ix) == holderId) {
                check(item == null) {
                    "Design assumption violated: a ViewHolder can only be bound to one" +
                            " item at a time."
                    }
                item = holderItemIds.keyAt(ix)
            }
            ix++
        }
        return item
    }

    /**
     * Cases are picked by item.isAdded and the view's state. A view on a fragment that is not added
     * is rejected.
     */
    fun bindFragmentToHolder(holder: L0.f_2) {
        val item: Fragment =
            fragments.get(holder.itemId) ?: error("Design assumption violated.")
        val viewHolderLayout = holder.itemView as FrameLayout
        val view = item.view
        if (!item.isAdded && view != null) {
            throw IllegalStateException("Design assumption violated.")
        }
        if (item.isAdded && view == null) {// ACTION: schedule 
            // callback
            val callback = FragmentViewAttacher(item, viewHolderLayout)
            fragmentManager.registerFragmentLifecycleCallbacks(callback, false)
            return
        }
        if (item.isAdded && view!!.parent != null) { // nothing to do
            if (view.parent != viewHolderLayout) { // ACTION: move into container
                attachToLayout(view, viewHolderLayout)
            }
            return
        }
        if (item.isAdded) { // ACTION: move into container
            attachToLayout(view!!, viewHolderLayout)
            return
        }

        // BELOW THIS LINE: Fragment is not added yet, so we create a transaction to 
        // add it and attach its view to the holder layout once the view is created. 

        if (!fragmentManager.isStateSaved) { // ACTION: add Fragment
            val callback = FragmentViewAttacher(item, viewHolderLayout)
            fragmentManager.registerFragmentLifecycleCallbacks(callback, false)
            val fragmentTransaction = fragmentManager.beginTransaction()
            // The tag is "f" plus the item id, e.g. "f2" for the third page.
            fragmentTransaction.add(item, "f" + holder.itemId)
            fragmentTransaction.setMaxLifecycle(item, Lifecycle.State.STARTED)
            fragmentTransaction.commitNow()
            mediator!!.b(false)
        } else { // ACTION: schedule another attempt
            // When fragmentManager.isDestroyed is set, this bind is dropped with no retry. Otherwise a
            // lifecycle listener retries it.
            if (fragmentManager.isDestroyed) {
                return  // nothing we can do
            }
            lifecycleRegistry.addObserver(
                L0.b_2(this, holder)
            )
        }
    }

    /**
     * Clears the container first so the fragment's view is detached. State for ids that are no
     * longer valid is discarded.
     */
    fun removeFragment(itemId: Long) {
        val fragment = fragments.get(itemId)
            ?: return
        if (fragment.view != null) {
            val viewParent = fragment.view!!.parent
            if (viewParent != null) {
                (viewParent as FrameLayout).removeAllViews()
            }
        }
        if (!isValidPosition(itemId)) {
            savedStates.remove(itemId)
        }
        if (!fragment.isAdded) { // ACTION: destroy/detach anyway
            fragments.remove(itemId)
            return
        }
        if (fragmentManager.isStateSaved) { // state already saved: retry on the next update
            updateScheduled = true
            return
        }
        if (fragment.isAdded && isValidPosition(itemId)) {
            if (fragment.parentFragmentManager !== fragmentManager) {
                throw(
                    IllegalStateException(
                        "Fragment $fragment is not currently in the FragmentManager"
                    )
                )
            }
            // A fragment without state stores null, which replaces any older saved
            // state.
            savedStates.put(
                itemId, fragmentManager.saveFragmentInstanceState(fragment)
            )
        }

        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.remove(fragment)
        fragmentTransaction.commitNow()
        // The id leaves fragments only after the removal transaction is issued. On the deferred
        // path above it stays, so a later pass can retry.
        fragments.remove(itemId)
    }
}
