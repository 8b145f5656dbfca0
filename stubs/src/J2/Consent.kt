// Stands in for the consent SDK's shrunk insides (J2): b_2 component, T_2 consent information, k form loader, h form,
// W_2 info update, M_2 cached provider; consent is not required unless a test changes T_2's switches.
package J2

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference

/** Whatever hands out a value through a_5(). */
interface Provider {
    fun a_5(): Any?
}

class M_2(make: () -> Any?) : Provider {
    private val value by lazy(make)

    override fun a_5() = value

    companion object {
        @JvmStatic
        fun b(source: Any) = M_2 { (source as Provider).a_5() }
    }
}

class b_2 private constructor() {
    private val loader = k()
    private val info = T_2(loader)
    @JvmField val e: Any = M_2 { loader }
    @JvmField val g: Any = M_2 { info }

    companion object {
        private val instance by lazy { b_2() }

        @JvmStatic
        fun b(context: Context) = instance
    }
}

/** Consent information: a() can ads be requested, b() privacy options (1 unknown, 2 not required, 3 required). */
class T_2(@JvmField val c: k) : v3.d_2 {
    @JvmField val b = Requests(this)
    @JvmField val d = Any()
    @JvmField var f = false
    @JvmField val e = Any()
    @JvmField var g = false
    @JvmField var h: Any? = null

    fun a() = canRequestAds

    fun b() = privacyOptions

    /** has an info update been asked for */
    fun c() = synchronized(d) { f }

    companion object {
        /** Switches tests may set. */
        @JvmField @Volatile var canRequestAds = true
        @JvmField @Volatile var privacyOptions = 2
        @JvmField @Volatile var formAvailable = false
        @JvmField @Volatile var failUpdate = false
    }
}

/** Sends info updates; c is its executor. */
class Requests(val info: T_2) {
    @JvmField val c: Any = y_2()
}

/** The form loader: a its component, b its executor, c the available form, d the loaded form. */
class k {
    @JvmField val a = M_2 { c_2() }
    @JvmField val b: Executor = y_2()
    @JvmField val c = AtomicReference<Any?>(null)
    @JvmField val d = AtomicReference<Any?>(null)
}

class l

class O(@JvmField val a: Any?)

class d_2

class c_2 {
    @JvmField val a = Graph()

    class Graph {
        @JvmField val b: Any = O(null)
        @JvmField val c: Any = M_2 { null }
        @JvmField val d: Any = M_2 { null }
        @JvmField val f: Any = M_2 { null }
        @JvmField val h: Any = d_2()
    }
}

/** A consent form: b() loads it, a() shows it; the user closes it at once. */
class h(form: Any?) {
    fun b(onLoaded: com.google.android.gms.internal.measurement.J1_2, onError: Z0.f_2) {
        z_2.a.post { onLoaded.a(this) }
    }

    fun a(activity: Activity, onDismissed: (v3.e_2?) -> Unit) {
        z_2.a.post { onDismissed(null) }
    }
}

class S_2(private val code: Int, message: String) : Exception(message) {
    fun a() = v3.e_2(code, message!!)
}

/** The consent info update: finds whether a form is available, then answers on the main thread. */
class W_2(
    private val requests: Any,
    context: Context,
    params: Any?,
    private val onSuccess: () -> Unit,
    private val onFailure: (v3.e_2) -> Unit,
    val kind: Int
) : Runnable {
    override fun run() {
        val info = (requests as Requests).info
        info.c.c.set(if (T_2.formAvailable) l() else null)
        z_2.a.post {
            if (T_2.failUpdate) onFailure(v3.e_2(2, "Error making the consent request.")) else onSuccess()
        }
    }
}

/** Tells a form listener why no form was shown. */
class j_2(private val listener: (v3.e_2?) -> Unit, private val kind: Int) : Runnable {
    override fun run() = listener(v3.e_2(if (kind == 2) 3 else 1, MESSAGES[kind]))

    private companion object {
        val MESSAGES = arrayOf(
            "No consent information.", "Consent information is not up to date.",
            "Privacy options form is not required.", "No form is loaded."
        )
    }
}

class y_2 : Executor {
    override fun execute(command: Runnable) = command.run()
}

object z_2 {
    @JvmField val a = Handler(Looper.getMainLooper())

    @JvmStatic
    fun a() = check(Looper.myLooper() == Looper.getMainLooper()) { "Must be called from the main thread." }
}
