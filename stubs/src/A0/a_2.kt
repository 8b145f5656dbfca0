// Stand-in for ViewPager2's fragment-adapter internals (shrunk): the enforcer's lifecycle observer; each lifecycle event
// of the activity moves the max lifecycles (kind 1, the one used).
package A0

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import L0.e_2

class a_2(private val kind: Int, private val enforcer: e_2) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) = enforcer.b(false)
}
