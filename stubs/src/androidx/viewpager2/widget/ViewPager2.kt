// Stands in for androidx.viewpager2.widget.ViewPager2: pages of a RecyclerView.Adapter shown one at a time in
// an inner RecyclerView (its child, as in the library); setCurrentItem changes the page, pages within offscreenPageLimit of the current one are kept, and page-change callbacks are told.
package androidx.viewpager2.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max

/**
 * Pages here are laid out side by side with no orientation setting and cannot be dragged by touch,
 * unlike AndroidX, where users swipe between pages.
 */
class ViewPager2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {
    private val recyclerView = RecyclerView(context).apply { paged = true }
    private val callbacks = ArrayList<OnPageChangeCallback>()

    private val observer = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = clampCurrent()
    }

    private var current = 0

    var currentItem: Int
        get() = current
        @JvmName("setCurrentItemValue")
        set(value) = setCurrentItem(value, true)

    /** pages change at once, so the pager is always idle */
    val scrollState: Int get() = SCROLL_STATE_IDLE

    var offscreenPageLimit = OFFSCREEN_PAGE_LIMIT_DEFAULT
        set(value) {
            require(value >= 1 || value == OFFSCREEN_PAGE_LIMIT_DEFAULT) { "Offscreen page limit must be OFFSCREEN_PAGE_LIMIT_DEFAULT or a number > 0" }
            field = value
            show()
        }

    var adapter: RecyclerView.Adapter<*>?
        get() = recyclerView.adapter
        set(value) {
            recyclerView.adapter?.unregisterAdapterDataObserver(observer)
            current = 0
            recyclerView.pagerItem = 0
            recyclerView.pagerWindow = window()
            recyclerView.adapter = value
            value?.registerAdapterDataObserver(observer)
            if (value != null && value.getItemCount() > 0) dispatchSelected()
        }

    init {
        addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun count() = recyclerView.adapter?.getItemCount() ?: 0

    private fun window(): IntRange {
        val reach = max(0, offscreenPageLimit)
        return currentItem - reach..currentItem + reach
    }

    private fun show() {
        recyclerView.pagerItem = currentItem
        recyclerView.pagerWindow = window()
        recyclerView.fill(false)
    }

    private fun clampCurrent() {
        val last = max(0, count() - 1)
        if (currentItem > last) setCurrentItem(last, false) else show()
    }

    private fun dispatchSelected() {
        for (cb in callbacks.toList()) {
            cb.onPageSelected(currentItem)
            cb.onPageScrolled(currentItem, 0f, 0)
        }
    }

    fun setCurrentItem(item: Int) = setCurrentItem(item, true)

    /**
     * smoothScroll is ignored, so the page changes at once with no animation, whereas AndroidX
     * animates the move when it is true.
     */
    fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        val n = count()
        if (n <= 0) return
        val target = item.coerceIn(0, n - 1)
        if (target == currentItem) return
        current = target
        show()
        dispatchSelected()
    }

    fun registerOnPageChangeCallback(callback: OnPageChangeCallback) {
        callbacks.add(callback)
    }

    fun unregisterOnPageChangeCallback(callback: OnPageChangeCallback) {
        callbacks.remove(callback)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChild(recyclerView, widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            resolveSize(max(recyclerView.measuredWidth + paddingLeft + paddingRight, suggestedMinimumWidth), widthMeasureSpec),
            resolveSize(max(recyclerView.measuredHeight + paddingTop + paddingBottom, suggestedMinimumHeight), heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        recyclerView.layout(paddingLeft, paddingTop, r - l - paddingRight, b - t - paddingBottom)
    }

    /**
     * This callback has no onPageScrollStateChanged, unlike AndroidX's.
     */
    abstract class OnPageChangeCallback {
        open fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
        open fun onPageSelected(position: Int) {}
    }

    companion object {
        const val SCROLL_STATE_IDLE = 0
        const val OFFSCREEN_PAGE_LIMIT_DEFAULT = -1
    }
}
