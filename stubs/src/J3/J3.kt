// Stands in for Firebase concurrent's pieces: a task with the thread priority and policy to run it under (a_2),
// and the future that a scheduled callable completes (i_2).
package J3

import android.os.StrictMode
import com.google.common.util.concurrent.AbstractFuture

class a_2(@JvmField val c: Int, @JvmField val d: StrictMode.ThreadPolicy?)

class i_2 : AbstractFuture<Any?>() {
    fun m(value: Any?) = set(value)
    fun n(e: Throwable) = setException(e)
}
