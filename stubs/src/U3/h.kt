// Stands in for the realtime database's shrunk query spec: a its path, b() is it the default query.
package U3

class h(@JvmField val a: String, private val params: Any?) {
    fun b() = params == null

    companion object {
        @JvmStatic
        fun a(path: String) = h(path, null)
    }
}
