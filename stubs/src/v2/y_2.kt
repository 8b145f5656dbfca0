// Stands in for the ads SDK's shrunk precondition checks.
package v2

import android.os.Looper

object y_2 {
    /** checkNotNull */
    @JvmStatic
    fun j(value: Any?, message: String): Any = value ?: throw NullPointerException(message)

    /** checkMainThread */
    @JvmStatic
    fun d(message: String) = check(Looper.myLooper() == Looper.getMainLooper()) { message }
}
