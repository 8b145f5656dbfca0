// Stand-in for ViewPager2's fragment-adapter internals (shrunk): the enforcer's data observer; any change of the pages
// moves the max lifecycles again (kind 0, the one used).
package L0

import androidx.recyclerview.widget.RecyclerView

class d_2(private val kind: Int, private val enforcer: e_2) : RecyclerView.AdapterDataObserver() {
    override fun onChanged() = enforcer.b(true)
}
