// Stand-in for ViewPager2's fragment-adapter internals (shrunk): the enforcer's page-change callback; a selected page
// moves the max lifecycles (kind 0, the one used).
package L0

import androidx.viewpager2.widget.ViewPager2

class c_2(private val kind: Int, private val enforcer: e_2) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) = enforcer.b(false)
}
