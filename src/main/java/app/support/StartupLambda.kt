package app.support

import com.obtetec.recognizer.Helpers.koin.KoinModules
import com.obtetec.recognizer.MainApplication
import listeners.ListenerRegistry
import network.RequestState
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.logger.Level
import java.io.IOException

class StartupLambda(
    val kind: Int,
    val context: Any?
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                val app = o as KoinApplication
                // The print logger is installed first so the init message of androidContext is
                // emitted through it at INFO; modules() then logs how many definitions it started.
                app.printLogger(Level.INFO)
                app.androidContext(context as MainApplication)
                app.modules(KoinModules.getModulesList())
                return Unit
            }
            1 -> {
                val registry = context as ListenerRegistry
                // The registered listeners are walked under their lock; no callback is made on them.
                synchronized(registry.listeners) {
                    for (listener in registry.listeners as HashSet<*>) {
                    }
                }
                return Unit
            }
            else -> {
                // Every kind other than 0 and 1 expects an IOException argument and marks the
                // request state as failed.
                o as IOException
                (context as RequestState).failed = true
                return Unit
            }
        }
    }
}
