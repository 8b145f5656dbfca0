// Stands in for androidx.recyclerview.widget.LinearLayoutManager: RecyclerView's (vertical) linear layout.
package androidx.recyclerview.widget

import android.content.Context

open class LinearLayoutManager @JvmOverloads constructor(
    context: Context?,
    var orientation: Int = RecyclerView.VERTICAL,
    reverseLayout: Boolean = false
) : RecyclerView.LayoutManager()
