// Stands in for Firebase's AbtRegistrar: its factories build their components from the container.
package com.google.firebase.abt.component

import app.runtime.FindedHistoryBinding
import app.runtime.RegisteredComponent

object AbtRegistrar {
    fun a(container: FindedHistoryBinding?) = RegisteredComponent("abt", container)
}
