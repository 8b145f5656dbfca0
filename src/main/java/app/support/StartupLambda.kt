package app.support

import com.obtetec.recognizer.Helpers.koin.KoinModules
import com.obtetec.recognizer.MainApplication
import contextdefs.ContextDefinitions
import di.AppContainer
import listeners.ListenerRegistry
import loggers.PrintLogger
import loglevels.LogLevel
import moduledsl.ModuleDsl
import network.RequestState
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class StartupLambda(
    val kind: Int,
    val context: Any?
) : Function1<Any?, Any?> {

    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                val app = o as AppContainer
                val level = LogLevel.INFO
                val core = app.core
                // The print logger is installed first so the init message below is emitted through
                // it at INFO.
                core.logger = PrintLogger(level, 0)
                val androidContext = context as MainApplication
                val injector = app.core
                if (injector.logger.isLoggable(level)) {
                    injector.logger.emit(level, "[init] declare Android Context")
                }
                if (androidContext != null) {
                    injector.loadModules(listOf(ModuleDsl.module(ContextDefinitions(androidContext, 0))), true, false)
                } else {
                    injector.loadModules(listOf(ModuleDsl.module(ContextDefinitions(androidContext, 1))), true, false)
                }
                val modules = KoinModules.getModulesList()
                if (injector.logger.isLoggable(level)) {
                    // Loading is timed only when INFO is loggable. Nanoseconds divided by 1E06
                    // give fractional milliseconds, so 2,500,000 ns becomes 2.5 ms.
                    val start = System.nanoTime()
                    injector.loadModules(modules, app.allowOverride, false)
                    val elapsedMs = (System.nanoTime() - start) / 1E06
                    // The count is the number of registered instances after all modules are
                    // loaded.
                    val count = (injector.registry.instances as ConcurrentHashMap<*, *>).size
                    injector.logger.log(level, "Started " + count + " definitions in " + elapsedMs + " ms")
                } else {
                    injector.loadModules(modules, app.allowOverride, false)
                }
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
