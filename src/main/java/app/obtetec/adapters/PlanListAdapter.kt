/*
 * Shows Play Billing subscription products as selectable cards. Each row shows the product name
 * and the formatted price of the first pricing phase of its first offer. It shows a checked box
 * when the row's position equals selectedPosition, and a promo badge only on the third row. plans
 * must be assigned before the list first lays out, because getItemCount reads it. Row clicks go to
 * an AdapterClickListener built with this adapter and the holder.
 */
package app.obtetec.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.ProductDetails
import com.obtetec.recognizer.Helpers.ItemClickListener
import com.obtetec.recognizer.R

class PlanListAdapter : RecyclerView.Adapter<PlanViewHolder>() {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so it must
     * be set before the adapter is attached.
     */
    lateinit var plans: ArrayList<ProductDetails>
    lateinit var billingHelper: ItemClickListener
    /**
     * Starts at 0, so the first plan shows as checked. Checkboxes only change on a rebind, because
     * they are set only in onBindViewHolder.
     */
    var selectedPosition: Int = 0

    override fun getItemCount(): Int {
        return plans.size
    }

    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        if(plans.isNotEmpty() && position < plans.size){
            val plan = plans[position]
            // Only the first offer is shown. A product with no subscription offer details skips
            // every view update below.
            val offer = plan.subscriptionOfferDetails?.firstOrNull()
            if (offer != null) {
                holder.type.text = plan.name

                val pricingPhase = offer.pricingPhases.pricingPhaseList.firstOrNull()
                // Shows empty text when the offer has no pricing phases.
                holder.price.text = pricingPhase?.formattedPrice ?: ""

                // An unbound holder's position is -1, so it never equals 2 and never matches a
                // non-negative selectedPosition.
                if(holder.bindingAdapterPosition == 2) {
                    holder.promo.visibility = View.VISIBLE
                } else{
                    holder.promo.visibility = View.GONE
                }

                holder.checkbox.isChecked = holder.bindingAdapterPosition == selectedPosition
                holder.itemView.setOnClickListener(AdapterClickListener(1, this, holder))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.card_plan,
            parent,
            false
        )
        val viewHolder = PlanViewHolder(view)
        // The views are looked up once per holder, so binding does no findViewById calls.
        viewHolder.price = view.findViewById(R.id.price)
        viewHolder.type = view.findViewById(R.id.type)
        viewHolder.checkbox = view.findViewById(R.id.checkbox)
        viewHolder.promo = view.findViewById(R.id.promo)
        return viewHolder
    }
}
