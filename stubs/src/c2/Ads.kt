// Stands in for the ads SDK's shrunk c2 helpers: b_2 its two executors, i_2 its logger.
package c2

import android.util.Log
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object b_2 {
    @JvmField val a: Executor = Executors.newSingleThreadExecutor()
    @JvmField val b: Executor = Executors.newSingleThreadExecutor()
}

object i_2 {
    @JvmStatic
    fun j(message: String, e: Throwable?) = Log.w("Ads", message, e)

    @JvmStatic
    fun d(message: String) = Log.d("Ads", message)
}
