// Stands in for the consent SDK's shrunk consent-information type (d_2) and form error (e_2: a code, b message).
package v3

interface d_2

class e_2(@JvmField val a: Int, @JvmField val b: String)
