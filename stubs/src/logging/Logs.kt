// Stands in for the log transport's logging helper: tags are prefixed with "TRuntime." and each message is
// logged only when its level is loggable for the tag.
package logging

import android.util.Log

object Logs {
    fun tag(name: String) = "TRuntime.$name"

    fun debug(arg: Any?, name: String, format: String) {
        val tag = tag(name)
        if (Log.isLoggable(tag, Log.DEBUG)) Log.d(tag, String.format(format, arg))
    }

    fun error(name: String, message: String, e: Throwable) {
        val tag = tag(name)
        if (Log.isLoggable(tag, Log.ERROR)) Log.e(tag, message, e)
    }
}
