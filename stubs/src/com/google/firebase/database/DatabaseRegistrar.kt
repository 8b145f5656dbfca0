// Stands in for Firebase's DatabaseRegistrar: its factories build their components from the container.
package com.google.firebase.database

import app.runtime.FindedHistoryBinding
import app.runtime.RegisteredComponent

object DatabaseRegistrar {
    fun a(container: FindedHistoryBinding?) = RegisteredComponent("database", container)
}
