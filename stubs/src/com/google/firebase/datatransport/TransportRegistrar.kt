// Stands in for Firebase's TransportRegistrar: its factories build their components from the container.
package com.google.firebase.datatransport

import app.runtime.FindedHistoryBinding
import app.runtime.RegisteredComponent

object TransportRegistrar {
    fun a(container: FindedHistoryBinding?) = RegisteredComponent("transport", container)
    fun b(container: FindedHistoryBinding?) = RegisteredComponent("transport-legacy", container)
    fun c(container: FindedHistoryBinding?) = RegisteredComponent("transport-factory", container)
}
