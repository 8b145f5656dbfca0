// Stand-in for ViewPager2's FragmentViewHolder (shrunk): a page's view holder over the FrameLayout that holds the
// page fragment's view.
package L0

import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

class f_2(container: FrameLayout) : RecyclerView.ViewHolder(container)
