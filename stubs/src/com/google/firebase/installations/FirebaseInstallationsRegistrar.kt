// Stands in for Firebase's FirebaseInstallationsRegistrar: its factories build their components from the container.
package com.google.firebase.installations

import app.runtime.FindedHistoryBinding
import app.runtime.RegisteredComponent

object FirebaseInstallationsRegistrar {
    fun a(container: FindedHistoryBinding?) = RegisteredComponent("installations", container)
}
