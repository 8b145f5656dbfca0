// Stand-in for ViewPager2's fragment-adapter internals (shrunk): the layout-change listener that binds a page's fragment
// once its container got a parent.
package L0

import android.view.View
import android.widget.FrameLayout
import app.obtetec.adapters.ArtistFragmentAdapter

class a_2(
    private val adapter: ArtistFragmentAdapter,
    private val container: FrameLayout,
    private val holder: f_2
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        if (container.parent != null) {
            container.removeOnLayoutChangeListener(this)
            adapter.bindFragmentToHolder(holder)
        }
    }
}
