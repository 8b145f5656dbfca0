/*
 * Runs one small piece of work chosen by the integer type. run casts target and argument to the
 * types that branch needs, so a mismatched pair fails with ClassCastException. Branches 3 and 11
 * route a call's result and any Exception to separate methods, branch 9 runs cleanup in a finally
 * block, and branch 8 logs and rethrows. Any type outside 0 to 11 posts a delayed task to the main
 * looper.
 */
package app.dispatch2

import I3.q_2
import I3.s_2
import O2.R0_2
import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.os.StrictMode
import android.util.Log
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import androidx.core.splashscreen.SplashScreenViewProvider
import com.obtetec.recognizer.activities.Main
import com.obtetec.recognizer.activities.SplashFinishedListener
import java.util.Random
import java.util.concurrent.Callable

/** Runs one of several small tasks, chosen by [type], on [target] with [argument]. */
class TaskRunnable(
    @JvmField val type: Int,
    @JvmField val target: Any?,
    @JvmField val argument: Any?
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                val provider = target as s_2
                val deferred = argument as k4.b_2
                // A second call finds b already replaced and throws before touching any state.
                if (provider.b !== s_2.d) {
                    throw IllegalStateException("provide() can be called only once.")
                }
                // Reading and clearing a and setting b happen under the provider's lock, and f is
                // called only after the lock is released.
                val handler = synchronized(provider) {
                    val pending = provider.a
                    provider.a = null
                    provider.b = deferred
                    pending
                }
                handler.f(deferred)
            }
            1 -> {
                val lazySet = target as q_2
                val provider = argument as k4.b_2
                synchronized(lazySet) {
                    // While b is null the provider itself is queued in a. Once b exists, get() is
                    // called at once and its value added to b. Both paths run under lazySet's
                    // lock, so the check and the add cannot interleave with other code holding
                    // that lock.
                    if (lazySet.b == null) {
                        lazySet.a.add(provider)
                    } else {
                        lazySet.b.add(provider.get())
                    }
                }
            }
            2 -> {
                val priorityTask = target as J3.a_2
                // The priority and the StrictMode policy are set on the current thread before the
                // wrapped Runnable runs, and they are not restored afterwards.
                Process.setThreadPriority(priorityTask.c)
                val threadPolicy = priorityTask.d
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }
                (argument as Runnable).run()
            }
            3 -> {
                val callable = target as Callable<*>
                val future = (argument as t4.c_2).b as J3.i_2
                // A result goes to m, and an Exception thrown by call goes to n.
                try {
                    future.m(callable.call())
                } catch (e: Exception) {
                    future.n(e)
                }
            }
            4 -> (target as K.b_2).j(argument as Typeface)
            5 -> (target as JobInfoSchedulerService).jobFinished(argument as JobParameters, false)
            6 -> {
                val viewProvider = target as SplashScreenViewProvider
                val splashFinishedListener = argument as SplashFinishedListener
                // The splash view is raised above its siblings before the listener is told it is
                // exiting.
                viewProvider.view.bringToFront()
                splashFinishedListener.onSplashScreenExit(viewProvider)
            }
            7 -> {
                val mainActivity = target as Main
                mainActivity.handleRecognitionResult(0, false)
                // A null argument is logged as "null".
                Log.e("onError", (argument as String?).toString())
            }
            8 -> {
                val violation = argument as h0.f_2
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in " + (target as String?), violation)
                // Rethrowing makes the violation fail the thread that runs this task.
                throw violation
            }
            9 -> {
                val runnable = argument as Runnable
                val executor = target as j.m_2
                try {
                    runnable.run()
                } finally {
                    executor.a()
                }
            }
            10 -> (target as R0_2).a(argument as Intent)
            11 -> {
                val completion = argument as S2.k
                val supplier = target as r4.l
                // Because b is inside the try, an Exception thrown by b itself is also passed to
                // a.
                try {
                    completion.b(supplier.h())
                } catch (e: Exception) {
                    completion.a(e)
                }
            }
            else -> {
                // On API 28 and above the handler comes from u0.f_2.a, and older versions use a
                // plain Handler. Both are bound to the main looper.
                val handler = if (Build.VERSION.SDK_INT >= 28) u0.f_2.a(Looper.getMainLooper()) else Handler(Looper.getMainLooper())
                // Random extra delay on top of a fixed five seconds
                val delay = Random().nextInt(Math.max(1000, 1))
                handler.postDelayed(j.j_2(argument as Context, 1), (delay + 5000).toLong())
            }
        }
    }
}
