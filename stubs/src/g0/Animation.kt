// Stands in for AndroidX fragment's animation internals: the container of the animated view (U_2.a), the
// animation info whose special effect d() completes, and the operation being animated.
package g0

import android.view.ViewGroup

class U_2(@JvmField val a: ViewGroup)

class d_2 {
    @JvmField var completed = false
    fun d() { completed = true }
}

class P_2
