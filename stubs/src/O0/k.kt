// Stands in for the consent SDK's shrunk O0.k: kind 5 provides its b, kind 6 ends a retried info
// update.
package O0

class k(val kind: Int, @JvmField val b: Any?) : () -> Unit, J2.Provider {
    override fun a_5() = b

    override fun invoke() {
        val info = b as J2.T_2
        synchronized(info.e) { info.g = false }
    }
}
