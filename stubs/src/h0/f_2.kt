// Stands in for AndroidX fragment strict mode's Violation.
package h0

open class f_2(@JvmField val fragment: Any?, message: String?) : RuntimeException(message)
