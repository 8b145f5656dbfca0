// Stands in for the ads SDK's shrunk background app-open load task.
package O2

import android.content.Context
import com.google.android.gms.internal.ads.g6

class L0_2(
    private val context: Context,
    private val adUnitId: String,
    private val request: S1.f_2,
    private val callback: U1.a_2,
    val kind: Int
) : Runnable {
    override fun run() = g6(context, adUnitId, request.a, 3, callback).a()
}
