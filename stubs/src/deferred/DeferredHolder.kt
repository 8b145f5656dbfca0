// Stands in for a Firebase holder of a deferred component: the current instance, cleared when its provider
// turns up.
package deferred

import java.util.concurrent.atomic.AtomicReference

class DeferredHolder {
    @JvmField val current = AtomicReference<Any?>()
}
