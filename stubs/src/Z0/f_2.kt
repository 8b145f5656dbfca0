// Stands in for the consent SDK's shrunk Z0.f_2: kind 4 a form-error listener, kind 5 a form
// delegate (b its provider), kind 6 ends a failed retried info update, kind 18 an ad request builder.
package Z0

class f_2(val kind: Int, @JvmField val a: Any? = null) : (v3.e_2) -> Unit, J2.Provider {
    @JvmField var b: Any? = null

    fun n(error: v3.e_2) = invoke(error)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(error: v3.e_2) {
        if (kind == 6) {
            val info = a as J2.T_2
            synchronized(info.e) { info.g = false }
        } else {
            (a as (v3.e_2?) -> Unit)(error)
        }
    }

    override fun a_5() = (b as J2.Provider).a_5()
}
