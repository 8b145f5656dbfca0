// Stands in for AndroidX pieces: a serial executor over another executor (m_2), and the profile installer's delayed
// background write (j_2), which has nothing to write on the host.
package j

import android.content.Context
import java.util.ArrayDeque
import java.util.concurrent.Executor

class m_2(private val executor: Executor) : Executor {
    private val tasks = ArrayDeque<Runnable>()
    private var active: Runnable? = null

    @Synchronized
    override fun execute(command: Runnable) {
        tasks.add(Runnable { try { command.run() } finally { a() } })
        if (active == null) a()
    }

    @Synchronized
    fun a() {
        active = tasks.poll()
        active?.let(executor::execute)
    }
}

class j_2(@JvmField val context: Context, @JvmField val kind: Int) : Runnable {
    override fun run() {}
}
