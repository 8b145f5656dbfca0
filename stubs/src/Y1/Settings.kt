// Stands in for the ads SDK's shrunk start-up insides: F0_2 settings manager, E0_2 its start-up
// listener, D0_2 the runnable that starts it, r_2 flag reader (every flag off).
package Y1

import android.content.Context

class F0_2 {
    @JvmField val a = Any()
    @JvmField val e = Any()
    /** starting */
    @JvmField var c = false
    /** started */
    @JvmField var d = false
    @JvmField val f = Client()

    class Client {
        fun A2(listener: Any?) {}
        fun H0(status: Any?) {}
    }

    /** Prepares the start-up (nothing to prepare). */
    fun b(context: Context) {}

    fun a(context: Context) {
        synchronized(a) {
            c = false
            d = true
        }
    }

    companion object {
        private val instance = F0_2()

        @JvmStatic
        fun c() = instance
    }
}

class E0_2(val kind: Int, val manager: F0_2)

class D0_2(private val manager: F0_2, private val context: Context, val kind: Int) : Runnable {
    override fun run() = manager.a(context)
}

class r_2 {
    @JvmField val c = Flags()

    class Flags {
        fun a(flag: Any?): Any = (flag as? com.google.android.gms.internal.ads.b8)?.p() ?: false
    }

    companion object {
        @JvmField val d = r_2()
    }
}
