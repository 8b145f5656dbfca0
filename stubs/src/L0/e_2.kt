// Stand-in for ViewPager2's fragment-adapter internals (shrunk): the max-lifecycle enforcer (current page RESUMED,
// others STARTED). a primary item id, b page callback, c data observer, d lifecycle observer, e pager, f adapter.
package L0

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.obtetec.adapters.ArtistFragmentAdapter

class e_2 {
    var a: Long = RecyclerView.NO_ID
    var b: Any? = null
    var c: Any? = null
    var d: Any? = null
    var e: ViewPager2? = null
    var f: Any? = null

    /** Moves the max lifecycles to the current page, when it changed or [dataSetChanged]. */
    fun b(dataSetChanged: Boolean) {
        val adapter = f as? ArtistFragmentAdapter ?: return
        val pager = e ?: return
        if (adapter.fragmentManager.isStateSaved || pager.scrollState != ViewPager2.SCROLL_STATE_IDLE) return
        if (adapter.fragments.size() == 0 || adapter.getItemCount() == 0) return
        val current = pager.currentItem
        if (current >= adapter.getItemCount()) return
        val currentId = adapter.getItemId(current)
        if (currentId == a && !dataSetChanged) return
        val currentFragment = adapter.fragments.get(currentId)
        if (currentFragment == null || !currentFragment.isAdded) return
        a = currentId
        val transaction = adapter.fragmentManager.beginTransaction()
        for (i in 0 until adapter.fragments.size()) {
            val fragment = adapter.fragments.valueAt(i)
            if (!fragment.isAdded) continue
            val primary = adapter.fragments.keyAt(i) == a
            transaction.setMaxLifecycle(fragment, if (primary) Lifecycle.State.RESUMED else Lifecycle.State.STARTED)
            fragment.setMenuVisibility(primary)
        }
        if (!transaction.isEmpty) transaction.commitNow()
    }

    companion object {
        fun a(recyclerView: RecyclerView): ViewPager2 =
            recyclerView.parent as? ViewPager2 ?: throw IllegalStateException("Expected ViewPager2 instance. Got: ${recyclerView.parent}")
    }
}
