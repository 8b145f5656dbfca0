// Stands in for the consent SDK's shrunk form factory: kind 2 makes the form of its fifth part.
package H1

class h(a: Any?, b: Any?, c: Any?, d: Any?, private val e: Any?, f: Any?, val kind: Int) : J2.Provider {
    override fun a_5(): Any? = if (kind == 2) J2.h((e as J2.O).a) else this
}
