// Stands in for com.google.android.material.tabs.TabLayout: a row of equal-width text tabs with an indicator under
// the selected one; a tap selects a tab and tells the OnTabSelectedListeners.
package com.google.android.material.tabs

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

class TabLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val tabs = ArrayList<Tab>()
    private val listeners = ArrayList<OnTabSelectedListener>()
    private var selected: Tab? = null
    private val indicator = Paint().apply { color = themeColor(android.R.attr.colorAccent) }

    init {
        orientation = HORIZONTAL
    }

    val tabCount: Int get() = tabs.size
    val selectedTabPosition: Int get() = selected?.position ?: -1

    private fun themeColor(attr: Int): Int {
        val value = TypedValue()
        return if (context.theme.resolveAttribute(attr, value, true)) value.data else 0xFF808080.toInt()
    }

    fun newTab(): Tab = Tab(this)

    @JvmOverloads
    fun addTab(tab: Tab, setSelected: Boolean = tabs.isEmpty()) {
        require(tab.parent === this) { "Tab belongs to a different TabLayout." }
        tab.position = tabs.size
        tabs.add(tab)
        addView(tab.view, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        if (setSelected) selectTab(tab) else tab.refresh()
    }

    fun getTabAt(index: Int): Tab? = tabs.getOrNull(index)

    fun removeAllTabs() {
        removeAllViews()
        for (t in tabs) t.position = -1
        tabs.clear()
        selected = null
    }

    fun selectTab(tab: Tab?) {
        val old = selected
        if (old === tab) return
        selected = tab
        old?.refresh()
        tab?.refresh()
        invalidate()
        if (old != null) for (l in listeners.toList()) l.onTabUnselected(old)
        if (tab != null) for (l in listeners.toList()) l.onTabSelected(tab)
    }

    fun addOnTabSelectedListener(listener: OnTabSelectedListener) {
        if (listener !in listeners) listeners.add(listener)
    }

    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        val v = selected?.view ?: return
        val h = 2 * resources.displayMetrics.density
        canvas.drawRect(v.left.toFloat(), height - h, v.right.toFloat(), height.toFloat(), indicator)
    }

    interface OnTabSelectedListener {
        fun onTabSelected(tab: Tab)
        fun onTabUnselected(tab: Tab)
    }

    class Tab internal constructor(internal val parent: TabLayout) {
        val view: TextView = TextView(parent.context).apply {
            gravity = Gravity.CENTER
            isAllCaps = true
            val pad = (12 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
            setOnClickListener { select() }
        }

        var position = -1
            internal set

        var text: CharSequence? = null
            set(value) {
                field = value
                view.text = value
            }

        val isSelected: Boolean get() = parent.selected === this

        fun select() = parent.selectTab(this)

        internal fun refresh() {
            view.isSelected = isSelected
            view.alpha = if (isSelected) 1f else 0.6f
        }
    }
}
