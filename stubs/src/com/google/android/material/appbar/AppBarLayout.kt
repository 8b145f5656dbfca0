// Stands in for com.google.android.material.appbar.AppBarLayout: a vertical LinearLayout reporting its offset (0 to
// -totalScrollRange) after layout and on setExpanded; all children but the pinned last one make up the scroll range.
package com.google.android.material.appbar

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

class AppBarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val listeners = ArrayList<OnOffsetChangedListener>()
    private var expanded = true
    private var dispatched: Int? = null

    init {
        orientation = VERTICAL
    }

    fun interface OnOffsetChangedListener {
        fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int)
    }

    val totalScrollRange: Int
        get() = (0 until childCount - 1).sumOf { getChildAt(it).let { c -> if (c.visibility == GONE) 0 else c.height } }

    fun addOnOffsetChangedListener(listener: OnOffsetChangedListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    @JvmOverloads
    fun setExpanded(expanded: Boolean, animate: Boolean = true) {
        this.expanded = expanded
        dispatchOffset()
    }

    private fun dispatchOffset() {
        val offset = if (expanded) 0 else -totalScrollRange
        if (dispatched == offset) return
        dispatched = offset
        for (l in listeners.toList()) l.onOffsetChanged(this, offset)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        dispatchOffset()
    }
}
