package app.obtetec.adapters

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A subscription plan row; PlanListAdapter fills the views when it creates the row. */
class PlanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    lateinit var price: TextView
    lateinit var type: TextView
    lateinit var checkbox: CompoundButton
    lateinit var promo: View
}
