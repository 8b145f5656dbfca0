package app.obtetec.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import com.obtetec.recognizer.activities.ArtistProfile
import g0.E_2
import g0.L_2
import g0.o_2
import g0.r_2
import g0.v_2
import w0.y_2
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hosts one fragment per page, and item ids equal positions. fragments maps item id to fragment,
 * savedStates keeps state for items whose fragment was removed, and holderItemIds maps item id to
 * the container view id bound to it.
 */
class ArtistFragmentAdapter(fragmentActivity: ArtistProfile) :
    y_2<L0.f_2>() {

    val fragmentManager: E_2
    val lifecycleRegistry: H.p_2
    val fragments: v.h<g0.p_2> = v.h()
    val savedStates: v.h<o_2> = v.h()
    val holderItemIds = v.h<Int>()
    var stateRestoring: Boolean = false
    var updateScheduled: Boolean = false
    var mediator: L0.e_2? = null
    val fragmentList: ArrayList<g0.p_2> = ArrayList()
    val titles: ArrayList<String> = ArrayList()

    init {
        val holder = fragmentActivity.R.b as r_2
        fragmentManager = holder.g
        lifecycleRegistry = fragmentActivity.d

        // b is set only after a.a() is found false. The exception ties this to stable IDs and
        // registered observers, so it has to happen here in the constructor.
        if (a.a()) {
            throw IllegalStateException(
                "Cannot change whether this adapter has "
                        + "stable IDs while the adapter has registered observers."
            )
        }
        b = true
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

    override fun a(): Int {
        return titles.size
    }

    /**
     * fragmentList and titles grow together here, so a position indexes both. The count comes from
     * titles.
     */
    fun addFragment(fragment: g0.p_2, title: String) {
        fragmentList.add(fragment)
        titles.add(title)
    }

    /**
     * Item id 2 is always the third fragment; isValidPosition and removeFragment rely on this.
     */
    override fun b(position: Int): Long {
        return position.toLong()
    }

    override fun c(recyclerView: RecyclerView) {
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
        (pager.c.b as ArrayList<Any>).add(callback)
        val observer = L0.d_2(0, mediator)
        mediator.c = observer
        // f() unregisters these same three hooks: the pager callback, the data observer and the
        // lifecycle listener.
        a.registerObserver(observer)
        val stateListener = A0.a_2(1, mediator)
        mediator.d = stateListener
        lifecycleRegistry.c(stateListener)
    }

    override fun d(holder: L0.f_2, position: Int) {
        val newItemId = holder.e
        val container = holder.a as FrameLayout
        val viewHolderId = container.id
        val boundItemId = findItemIdForHolder(viewHolderId) // item currently bound to the VH
        if (boundItemId != null && boundItemId != newItemId) {
            // Clear out the Fragment as the holder is being re-used for a different item.
            removeFragment(boundItemId)
            holderItemIds.f(boundItemId)
        }

        holderItemIds.e(newItemId, viewHolderId)
        val item = position.toLong()
        // A fragment is taken from fragmentList only the first time its item is bound. Any state
        // saved when it was last removed is handed to it first.
        if (fragments.c(item) < 0) {
            val fragment = fragmentList[position]
            val savedState = savedStates.b(item)
            check(fragment.Q == null) { "Fragment already added" }
            fragment.b = savedState?.a
            fragments.e(item, fragment)
        }

        if (container.isAttachedToWindow) {
            check(container.parent == null) { "Design assumption violated." }
            container.addOnLayoutChangeListener(L0.a_2(this, container, holder))
        }

        // Each bind is a chance to run removals that were deferred while state was saved.
        commitPendingUpdates()
    }

    override fun e(group: ViewGroup): L0.f_2 {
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

    override fun f(recyclerView: RecyclerView) {
        val unregister = mediator!!
        val pager = L0.e_2.a(recyclerView)
        val callback = unregister.b as L0.c_2
        (pager.c.b as ArrayList<Any>).remove(callback)
        val observer = unregister.c as L0.d_2
        val adapter = unregister.f as ArtistFragmentAdapter
        adapter.a.unregisterObserver(observer)
        val stateListener = unregister.d as A0.a_2
        adapter.lifecycleRegistry.o(stateListener)
        unregister.e = null
        mediator = null
    }

    override fun g(holder: L0.f_2): Boolean {
        return true
    }

    override fun h(holder: L0.f_2) {
        bindFragmentToHolder(holder)
        commitPendingUpdates()
    }

    /**
     * A recycled holder drops its fragment and its mapping, so the next bind starts clean.
     */
    override fun i(holder: L0.f_2) {
        val viewHolderId = (holder.a as FrameLayout).id
        val boundItemId = findItemIdForHolder(viewHolderId)
        if (boundItemId != null) {
            removeFragment(boundItemId)
            holderItemIds.f(boundItemId)
        }
    }

    /**
     * With 3 titles, ids 0 to 2 are valid and id 3 is not.
     */
    fun isValidPosition(item: Long): Boolean {
        return item >= 0 && item < titles.size
    }

    fun commitPendingUpdates() {
        // Skipped while fragmentManager.L() is true, the same condition under which removeFragment
        // defers and sets updateScheduled.
        if (!updateScheduled || fragmentManager.L()) {
            return
        }

        val toRemove: MutableSet<Long> = v.f_2(0)
        run {
            // 1. find items that no longer have a valid position
            var i = 0
            while (i < fragments.g()) {
                val itemId = fragments.d(i)
                if (!isValidPosition(itemId)) {
                    toRemove.add(itemId)
                    holderItemIds.f(itemId)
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
            while (ix < fragments.g()) {
                val itemId = fragments.d(ix)
                if (holderItemIds.c(itemId) < 0) {
                    // found item not bound to any VH
                    val matchingFragment = fragments.b(itemId)

                    // keep fragments whose view is still attached
                    if (matchingFragment != null && matchingFragment.d0 != null) {
                        val parent = matchingFragment.d0!!.parent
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
        while (ix < holderItemIds.g()) {
            if (holderItemIds.h(ix) == holderId) {
                check(item == null) {
                    "Design assumption violated: a ViewHolder can only be bound to one" +
                            " item at a time."
                    }
                item = holderItemIds.d(ix)
            }
            ix++
        }
        return item
    }

    /**
     * Cases are picked by item.m() and the view's state. A view on a fragment where m() is false
     * is rejected.
     */
    fun bindFragmentToHolder(holder: L0.f_2) {
        val item: g0.p_2 =
            fragments.b(holder.e) ?: error("Design assumption violated.")
        val viewHolderLayout = holder.a as FrameLayout
        val view = item.d0
        if (!item.m() && view != null) {
            throw IllegalStateException("Design assumption violated.")
        }
        if (item.m() && view == null) {// ACTION: schedule 
            // callback
            val callback = F2.f_2(this, item, viewHolderLayout)
            (fragmentManager.m.b as CopyOnWriteArrayList<Any>).add(v_2(callback))
            return
        }
        if (item.m() && view!!.parent != null) { // nothing to do
            if (view.parent != viewHolderLayout) { // ACTION: move into container
                attachToLayout(view, viewHolderLayout)
            }
            return
        }
        if (item.m()) { // ACTION: move into container
            attachToLayout(view!!, viewHolderLayout)
            return
        }

        // BELOW THIS LINE: Fragment is not added yet, so we create a transaction to 
        // add it and attach its view to the holder layout once the view is created. 

        if (!fragmentManager.L()) { // ACTION: add Fragment
            val callback = F2.f_2(this, item, viewHolderLayout)
            (fragmentManager.m.b as CopyOnWriteArrayList<Any>).add(v_2(callback))
            val fragmentTransaction = g0.a_2(fragmentManager)
            // The tag is "f" plus the item id, e.g. "f2" for the third page.
            fragmentTransaction.f(0, item, "f" + holder.e, 1)
            fragmentTransaction.i(item, Lifecycle.State.STARTED)
            fragmentTransaction.e()
            mediator!!.b(false)
        } else { // ACTION: schedule another attempt
            // When fragmentManager.H is set, this bind is dropped with no retry. Otherwise a
            // lifecycle listener retries it.
            if (fragmentManager.H) {
                return  // nothing we can do
            }
            lifecycleRegistry.c(
                L0.b_2(this, holder)
            )
        }
    }

    /**
     * Clears the container first so the fragment's view is detached. State for ids that are no
     * longer valid is discarded.
     */
    fun removeFragment(itemId: Long) {
        val fragment = fragments.b(itemId)
            ?: return
        if (fragment.d0 != null) {
            val viewParent = fragment.d0!!.parent
            if (viewParent != null) {
                (viewParent as FrameLayout).removeAllViews()
            }
        }
        if (!isValidPosition(itemId)) {
            savedStates.f(itemId)
        }
        if (!fragment.m()) { // ACTION: destroy/detach anyway
            fragments.f(itemId)
            return
        }
        if (fragmentManager.L()) { // state already saved: retry on the next update
            updateScheduled = true
            return
        }
        if (fragment.m() && isValidPosition(itemId)) {
            val fragmentIdentifier = fragment.e
            val stateManager = (fragmentManager.c.c as HashMap<*, *>)[fragmentIdentifier] as L_2?
            if (stateManager == null || stateManager.c != fragment) {
                fragmentManager.c0(
                    IllegalStateException(
                        "Fragment $fragment is not currently in the FragmentManager"
                    )
                )
                // If c0 returns, this throw still keeps the unmatched fragment from being removed.
                throw NullPointerException()
            }
            // When stateManager.c.a is -1 or lower, null is stored, which replaces any older saved
            // state.
            savedStates.e(
                itemId, if (stateManager.c.a > -1) o_2(stateManager.o()) else null
            )
        }

        val fragmentTransaction = g0.a_2(fragmentManager)
        fragmentTransaction.h(fragment)
        fragmentTransaction.e()
        // The id leaves fragments only after the removal transaction is issued. On the deferred
        // path above it stays, so a later pass can retry.
        fragments.f(itemId)
    }
}
