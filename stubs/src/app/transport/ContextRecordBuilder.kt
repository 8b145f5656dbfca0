// Stands in for the log transport's TransportContext.Builder: backend name and priority are required.
package app.transport

import app.codec.Priority
import app.runtime.ContextRecord

class ContextRecordBuilder {
    private var backendName: String? = null
    var priority: Priority? = null
    var extras: ByteArray? = null

    fun setBackendName(name: String?) = apply { backendName = name }

    fun build(): ContextRecord {
        val name = backendName ?: throw IllegalStateException("Missing required properties: backendName")
        return ContextRecord(name, priority ?: throw IllegalStateException("Missing required properties: priority"), extras)
    }
}
