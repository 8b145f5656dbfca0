// Stands in for AndroidX fragment's animation internals: the container of the animated view (U_2.a), the
// animation info (d() completes its effect), and the operation being animated.
package g0

import android.view.ViewGroup

class U_2(@JvmField val a: ViewGroup)

class d_2 {
    fun d() {}
}

class P_2
