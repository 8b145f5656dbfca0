package app.obtetec.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.billingclient.api.h
import com.obtetec.recognizer.Helpers.ItemClickListener
import com.obtetec.recognizer.R
import w0.y_2

/**
 * plans and billingHelper are lateinit, so both must be assigned before the list asks for a count
 * or binds a row, or access throws.
 */
class PlanListAdapter : y_2<PlanViewHolder>() {
    lateinit var plans: ArrayList<h>
    lateinit var billingHelper: ItemClickListener
    var selectedPosition: Int = 0

    override fun a(): Int {
        return plans.size
    }

    override fun d(holder: PlanViewHolder, position: Int) {
        // On an empty list, an out-of-range position, or a plan with no first offer, the row is
        // left exactly as it was.
        if(plans.isNotEmpty() && position < plans.size){
            val plan = plans[position]
            val offer = plan.i?.firstOrNull()
            if (offer != null) {
                holder.type.text = plan.f

                val pricingPhase = offer.b.b.firstOrNull()
                // An empty price is shown when the offer has no pricing phase.
                holder.price.text = pricingPhase?.a ?: ""

                // -1 stands in when holder.r is null, so it never equals 2 and never matches a
                // non-negative selectedPosition.
                if((holder.r?.G(holder) ?: -1) == 2) {
                    holder.promo.visibility = View.VISIBLE
                } else{
                    holder.promo.visibility = View.GONE
                }

                holder.checkbox.isChecked = (holder.r?.G(holder) ?: -1) == selectedPosition
                holder.a.setOnClickListener(AdapterClickListener(1, this, holder))
            }
        }
    }

    override fun e(parent: ViewGroup): PlanViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.card_plan,
            parent,
            false
        )
        val viewHolder = PlanViewHolder(view)
        viewHolder.price = view.findViewById(R.id.price)
        viewHolder.type = view.findViewById(R.id.type)
        viewHolder.checkbox = view.findViewById(R.id.checkbox)
        viewHolder.promo = view.findViewById(R.id.promo)
        return viewHolder
    }
}
