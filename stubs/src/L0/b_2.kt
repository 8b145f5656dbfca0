// Stand-in for ViewPager2's fragment-adapter internals (shrunk): the lifecycle observer that retries binding a page's
// fragment once the fragment manager may run transactions again.
package L0

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.obtetec.adapters.ArtistFragmentAdapter

class b_2(private val adapter: ArtistFragmentAdapter, private val holder: f_2) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (adapter.fragmentManager.isStateSaved) return
        source.lifecycle.removeObserver(this)
        if (holder.itemView.isAttachedToWindow) adapter.bindFragmentToHolder(holder)
    }
}
