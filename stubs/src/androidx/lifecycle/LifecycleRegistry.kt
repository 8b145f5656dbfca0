// Stands in for androidx.lifecycle.LifecycleRegistry: a Lifecycle that moves its observers one event at a time
// to its current state, calling LifecycleEventObserver or the observer's @OnLifecycleEvent methods.
package androidx.lifecycle

import java.lang.reflect.Method

/**
 * No main-thread check is made here, unlike AndroidX's LifecycleRegistry, which throws when used
 * off the main thread; the owner is also held directly, not through a weak reference.
 */
open class LifecycleRegistry(private val owner: LifecycleOwner) : Lifecycle() {
    private val observers = LinkedHashMap<LifecycleObserver, ObserverWithState>()
    private var state = State.INITIALIZED
    private var syncing = false
    private var again = false

    override var currentState: State
        get() = state
        set(value) {
            if (state == value) return
            state = value
            sync()
        }

    open fun handleLifecycleEvent(event: Lifecycle.Event) {
        currentState = event.targetState
    }

    override fun addObserver(observer: LifecycleObserver) {
        if (observers.containsKey(observer)) return
        val holder = ObserverWithState(observer, if (state == State.DESTROYED) State.DESTROYED else State.INITIALIZED)
        observers[observer] = holder
        sync()
    }

    override fun removeObserver(observer: LifecycleObserver) {
        observers.remove(observer)
    }

    private fun sync() {
        if (syncing) {
            again = true
            return
        }
        syncing = true
        try {
            do {
                again = false
                for (o in observers.values.toList().asReversed()) {
                    while (o.state > state && observers[o.observer] === o) o.dispatch(Event.downFrom(o.state)!!)
                }
                for (o in observers.values.toList()) {
                    while (o.state < state && observers[o.observer] === o) o.dispatch(Event.upFrom(o.state)!!)
                }
            } while (again)
        } finally {
            syncing = false
        }
    }

    private inner class ObserverWithState(val observer: LifecycleObserver, var state: State) {
        private val methods: List<Method> =
            if (observer is LifecycleEventObserver) emptyList() else annotatedMethods(observer.javaClass)

        fun dispatch(event: Event) {
            state = event.targetState
            if (observer is LifecycleEventObserver) {
                observer.onStateChanged(owner, event)
                return
            }
            for (m in methods) {
                val wanted = m.getAnnotation(OnLifecycleEvent::class.java).value
                if (wanted != event && wanted != Event.ON_ANY) continue
                // Parameter types are not checked, and a two-parameter method is not limited to
                // ON_ANY, unlike AndroidX, which throws IllegalArgumentException for such methods
                // when the observer is added.
                when (m.parameterCount) {
                    0 -> m.invoke(observer)
                    1 -> m.invoke(observer, owner)
                    else -> m.invoke(observer, owner, event)
                }
            }
        }
    }

    private companion object {
        fun annotatedMethods(type: Class<*>): List<Method> {
            val found = ArrayList<Method>()
            var c: Class<*>? = type
            while (c != null && c != Any::class.java) {
                for (m in c.declaredMethods) {
                    if (m.isAnnotationPresent(OnLifecycleEvent::class.java) && found.none { it.name == m.name }) {
                        m.isAccessible = true
                        found.add(m)
                    }
                }
                c = c.superclass
            }
            return found
        }
    }
}
