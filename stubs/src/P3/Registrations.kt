// Stands in for the realtime database's shrunk event registrations: w_2 a value registration (a done,
// b its manager, c user-made, d store, e listener, f query spec), A_2.b the registration manager.
package P3

import com.google.firebase.database.Repo
import java.util.concurrent.atomic.AtomicBoolean

class w_2(@JvmField val d: Repo, @JvmField val e: Any?, @JvmField val f: U3.h) {
    @JvmField val a = AtomicBoolean(false)
    @JvmField var b: Any? = null
    @JvmField var c = false
}

class A_2 {
    @JvmField val a = HashMap<Any?, Any?>()

    companion object {
        @JvmField val b = A_2()
    }
}
