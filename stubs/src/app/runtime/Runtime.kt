// Stands in for the log transport's TransportContext (backend name, priority, extras) and Firebase's
// ComponentContainer, from which the registrars' factories build their components.
package app.runtime

import app.codec.Priority
import app.transport.ContextRecordBuilder

class ContextRecord(@JvmField val backendName: String, @JvmField val priority: Priority, @JvmField val extras: ByteArray?) {
    companion object {
        fun newBuilder() = ContextRecordBuilder()
    }
}

interface FindedHistoryBinding

/** a component that a registrar's factory built from its container */
class RegisteredComponent(@JvmField val name: String, @JvmField val container: FindedHistoryBinding?)
