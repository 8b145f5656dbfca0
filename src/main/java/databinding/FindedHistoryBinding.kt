package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Views of layout/activity_finded_history; FindedHistory inflates it and looks them up itself. */
class FindedHistoryBinding(
    val root: RelativeLayout,
    val historyFindsLay: LinearLayout,
    val linearLayout: RelativeLayout,
    val arrow: ImageView,
    val progressBar: ProgressBar,
    val recyclerView: RecyclerView,
    val songCount: TextView
)
