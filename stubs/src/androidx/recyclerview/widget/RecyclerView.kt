// Stands in for androidx.recyclerview.widget.RecyclerView (Adapter, ViewHolder, LayoutManager, ...): binds a view per
// item, stacked vertically (no recycling); ViewPager2 uses it paged, holding a window of side-by-side pages.
package androidx.recyclerview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import java.util.TreeMap
import kotlin.math.max
import kotlin.math.min

open class RecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ViewGroup(context, attrs, defStyleAttr) {
    private val holders = TreeMap<Int, ViewHolder>()
    private var filling = false
    private var fillAgain = false
    internal var paged = false
    internal var pagerWindow = 0..0
    internal var pagerItem = 0

    private val observer = object : AdapterDataObserver() {
        override fun onChanged() = fill(true)
    }

    var adapter: Adapter<*>? = null
        set(value) {
            val old = field
            if (old === value) return
            if (old != null) {
                old.unregisterAdapterDataObserver(observer)
                for (p in holders.keys.toList()) recycle(p)
                old.onDetachedFromRecyclerView(this)
            }
            field = value
            value?.registerAdapterDataObserver(observer)
            value?.onAttachedToRecyclerView(this)
            scrollTo(0, 0)
            fill(false)
        }

    /**
     * The layout manager is only stored: items are stacked vertically whatever manager or
     * orientation is set, while AndroidX hands layout to the manager and lays out nothing without
     * one.
     */
    var layoutManager: LayoutManager? = null
    /**
     * Stored only, so no item animations run, unlike AndroidX, which animates item changes through
     * it.
     */
    var itemAnimator: ItemAnimator? = null

    /**
     * Both calls are ignored here; in AndroidX the first affects how adapter changes are laid out
     * and the second sets how many views are cached off screen.
     */
    fun setHasFixedSize(hasFixedSize: Boolean) {}
    fun setItemViewCacheSize(size: Int) {}

    /** makes, binds and drops holders to match the adapter (every item, or the pager's window) */
    internal fun fill(rebindAll: Boolean) {
        if (filling) {
            fillAgain = true
            return
        }
        filling = true
        try {
            do {
                fillAgain = false
                @Suppress("UNCHECKED_CAST")
                val a = adapter as Adapter<ViewHolder>?
                val count = a?.getItemCount() ?: 0
                val wanted = if (paged) max(0, pagerWindow.first)..min(count - 1, pagerWindow.last) else 0 until count
                for ((p, h) in holders.entries.toList()) {
                    if (a == null || p !in wanted || a.getItemViewType(p) != h.itemViewType) recycle(p)
                }
                if (a == null) break
                for (p in wanted) {
                    val h = holders[p]
                    if (h != null) {
                        if (rebindAll) rebind(h, p)
                        continue
                    }
                    val type = a.getItemViewType(p)
                    val made = a.onCreateViewHolder(this, type)
                    check(made.itemView.parent == null) { "ViewHolder views must not be attached when created." }
                    made.itemViewType = type
                    made.itemView.addOnAttachStateChangeListener(made.attachListener)
                    holders[p] = made
                    bind(a, made, p)
                    addView(made.itemView)
                }
            } while (fillAgain)
        } finally {
            filling = false
        }
        requestLayout()
        invalidate()
    }

    private fun bind(a: Adapter<ViewHolder>, h: ViewHolder, p: Int) {
        h.position = p
        h.itemId = if (a.hasStableIds()) a.getItemId(p) else NO_ID
        h.bindingAdapter = a
        a.onBindViewHolder(h, p)
    }

    /** binds a held item again as RecyclerView does: detached from this parent (still attached to the window) */
    private fun rebind(h: ViewHolder, p: Int) {
        @Suppress("UNCHECKED_CAST")
        val a = adapter as Adapter<ViewHolder>? ?: return
        val index = indexOfChild(h.itemView)
        if (index >= 0) detachViewFromParent(index)
        bind(a, h, p)
        if (index >= 0) attachViewToParent(h.itemView, index, h.itemView.layoutParams)
        h.itemView.requestLayout()
    }

    private fun recycle(p: Int) {
        val h = holders.remove(p) ?: return
        removeView(h.itemView)
        h.itemView.removeOnAttachStateChangeListener(h.attachListener)
        @Suppress("UNCHECKED_CAST")
        (h.bindingAdapter as Adapter<ViewHolder>?)?.onViewRecycled(h)
        h.position = NO_POSITION
        h.bindingAdapter = null
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (paged) {
            val w = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
            val h = getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
            setMeasuredDimension(w, h)
            val cw = MeasureSpec.makeMeasureSpec(max(0, w - paddingLeft - paddingRight), MeasureSpec.EXACTLY)
            val ch = MeasureSpec.makeMeasureSpec(max(0, h - paddingTop - paddingBottom), MeasureSpec.EXACTLY)
            for (i in 0 until childCount) getChildAt(i).measure(cw, ch)
            return
        }
        val free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        var height = paddingTop + paddingBottom
        var width = 0
        for (i in 0 until childCount) {
            val c = getChildAt(i)
            if (c.visibility == GONE) continue
            val lp = c.layoutParams as MarginLayoutParams
            measureChildWithMargins(c, widthMeasureSpec, 0, free, 0)
            height += c.measuredHeight + lp.topMargin + lp.bottomMargin
            width = max(width, c.measuredWidth + lp.leftMargin + lp.rightMargin)
        }
        setMeasuredDimension(
            resolveSize(max(width + paddingLeft + paddingRight, suggestedMinimumWidth), widthMeasureSpec),
            resolveSize(max(height, suggestedMinimumHeight), heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val page = width - paddingLeft - paddingRight
        var y = paddingTop
        for ((p, h) in holders) {
            val c = h.itemView
            if (paged) {
                val left = paddingLeft + p * page
                c.layout(left, paddingTop, left + c.measuredWidth, paddingTop + c.measuredHeight)
            } else if (c.visibility != GONE) {
                val lp = c.layoutParams as MarginLayoutParams
                val top = y + lp.topMargin
                c.layout(paddingLeft + lp.leftMargin, top, paddingLeft + lp.leftMargin + c.measuredWidth, top + c.measuredHeight)
                y = top + c.measuredHeight + lp.bottomMargin
            }
        }
        if (paged) scrollTo(pagerItem * page, 0)
    }

    override fun generateDefaultLayoutParams(): ViewGroup.LayoutParams =
        LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): ViewGroup.LayoutParams = LayoutParams(context, attrs)

    override fun generateLayoutParams(p: ViewGroup.LayoutParams): ViewGroup.LayoutParams =
        if (p is MarginLayoutParams) LayoutParams(p) else LayoutParams(p)

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is LayoutParams

    open class LayoutParams : MarginLayoutParams {
        constructor(c: Context, attrs: AttributeSet?) : super(c, attrs)
        constructor(width: Int, height: Int) : super(width, height)
        constructor(source: MarginLayoutParams) : super(source)
        constructor(source: ViewGroup.LayoutParams) : super(source)
    }

    abstract class LayoutManager

    abstract class ItemAnimator

    /**
     * Only onChanged exists here, unlike AndroidX, whose observer also has the item-range
     * callbacks such as onItemRangeInserted and onItemRangeRemoved.
     */
    abstract class AdapterDataObserver {
        open fun onChanged() {}
    }

    /**
     * For positions, only bindingAdapterPosition is offered here; AndroidX's ViewHolder also has
     * layoutPosition and absoluteAdapterPosition.
     */
    abstract class ViewHolder(val itemView: View) {
        internal var position = NO_POSITION
        var bindingAdapter: Adapter<*>? = null
            internal set
        var itemId: Long = NO_ID
            internal set
        var itemViewType: Int = 0
            internal set

        /** the position this holder is bound to, NO_POSITION when unbound */
        val bindingAdapterPosition: Int get() = position

        @Suppress("UNCHECKED_CAST")
        internal val attachListener = object : OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                (bindingAdapter as Adapter<ViewHolder>?)?.onViewAttachedToWindow(this@ViewHolder)
            }

            override fun onViewDetachedFromWindow(v: View) {
                (bindingAdapter as Adapter<ViewHolder>?)?.onViewDetachedFromWindow(this@ViewHolder)
            }
        }
    }

    abstract class Adapter<VH : ViewHolder> {
        private val observers = ArrayList<AdapterDataObserver>()
        private var stableIds = false

        abstract fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH
        abstract fun onBindViewHolder(holder: VH, position: Int)
        abstract fun getItemCount(): Int

        @get:JvmName("itemCountValue")
        val itemCount: Int get() = getItemCount()

        open fun getItemViewType(position: Int): Int = 0
        open fun getItemId(position: Int): Long = NO_ID

        fun setHasStableIds(hasStableIds: Boolean) {
            check(!hasObservers()) { "Cannot change whether this adapter has stable IDs while the adapter has registered observers." }
            stableIds = hasStableIds
        }

        fun hasStableIds(): Boolean = stableIds
        fun hasObservers(): Boolean = observers.isNotEmpty()

        open fun onAttachedToRecyclerView(recyclerView: RecyclerView) {}
        open fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {}
        open fun onViewAttachedToWindow(holder: VH) {}
        open fun onViewDetachedFromWindow(holder: VH) {}
        open fun onViewRecycled(holder: VH) {}
        open fun onFailedToRecycleView(holder: VH): Boolean = false

        fun registerAdapterDataObserver(observer: AdapterDataObserver) {
            check(observer !in observers) { "Observer $observer is already registered." }
            observers.add(observer)
        }

        fun unregisterAdapterDataObserver(observer: AdapterDataObserver) {
            check(observers.remove(observer)) { "Observer $observer was not registered." }
        }

        private inline fun each(action: (AdapterDataObserver) -> Unit) = observers.toList().asReversed().forEach(action)

        /**
         * This is the only notify method here; AndroidX's Adapter also has notifyItemChanged,
         * notifyItemInserted, notifyItemRangeRemoved and the rest.
         */
        fun notifyDataSetChanged() = each { it.onChanged() }
    }

    companion object {
        const val HORIZONTAL = 0
        const val VERTICAL = 1
        const val NO_POSITION = -1
        const val NO_ID = -1L
    }
}
