// Stands in for a library's listener registry: its registered listeners, guarded by the set itself.
package listeners

class ListenerRegistry {
    @JvmField val listeners: MutableSet<Any?> = HashSet()
}
