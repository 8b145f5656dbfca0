// Stands in for AndroidX transition's listener notifications: which listener call a state change makes.
package app.listeners

interface StateSource

interface StateListener {
    fun onStarted(source: StateSource)
    fun onEnded(source: StateSource)
    fun onCancelled(source: StateSource)
    fun onPaused()
    fun onResumed()
}

fun interface ListenerNotifier { fun handle(listener: StateListener, source: StateSource) }
