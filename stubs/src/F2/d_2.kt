// Stands in for the consent SDK's shrunk task run after a form is shown: the shown form is used up.
package F2

class d_2(val kind: Int, private val loader: J2.k) : Runnable {
    override fun run() = loader.d.set(null)
}
