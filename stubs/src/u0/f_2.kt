// Stands in for AndroidX's API 28 handler helper: an asynchronous handler on the looper.
package u0

import android.os.Handler
import android.os.Looper

object f_2 {
    fun a(looper: Looper): Handler = Handler.createAsync(looper)
}
