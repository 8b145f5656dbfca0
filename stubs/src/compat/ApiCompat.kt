// Stands in for the AndroidX core class-loading guard that AppStartupCoroutine calls before it
// touches API 26 notification classes; on the JVM nothing needs loading.
package compat

object ApiCompat {
    fun ensureLoaded() {}
}
