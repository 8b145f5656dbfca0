// Stands in for the ads SDK's shrunk app-open ad (b_2, shown by b(activity)) and its load callback (a_2).
package U1

import android.app.Activity
import com.google.android.gms.ads.AdLoadCallback

abstract class b_2 {
    /** show */
    abstract fun b(activity: Activity)
}

abstract class a_2 : AdLoadCallback<b_2>()
