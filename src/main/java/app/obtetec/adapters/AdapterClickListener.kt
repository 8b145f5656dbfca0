package app.obtetec.adapters

import android.view.View

/**
 * Row click of the plan list. Kind 1 (the one the list uses) selects the clicked plan: the list
 * moves its check to that row and tells its billing helper the position.
 */
class AdapterClickListener(
    private val kind: Int,
    private val adapter: PlanListAdapter,
    private val holder: PlanViewHolder
) : View.OnClickListener {
    override fun onClick(view: View?) {
        val position = holder.bindingAdapterPosition
        if (kind != 1 || position < 0) return
        adapter.selectedPosition = position
        adapter.notifyDataSetChanged()
        adapter.billingHelper.onItemClick(position)
    }
}
