// Stands in for Firebase Remote Config: fetchAndActivate reads a local JSON file (System property stubs.remoteconfig,
// else <stubs.data>/remote_config.json) and fails when it is missing or unreadable.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.io.File
import org.json.JSONObject

class FirebaseRemoteConfig private constructor() {
    @Volatile private var values: Map<String, String> = emptyMap()

    /**
     * Ignores the settings, unlike Firebase, which applies them.
     */
    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> = Tasks.forResult(null)

    /**
     * Gives true whenever the file parses, whereas Firebase gives false when no new values were
     * activated.
     */
    fun fetchAndActivate(): Task<Boolean> = try {
        val file = File(System.getProperty("stubs.remoteconfig")
            ?: File(System.getProperty("stubs.data", "stubs/data"), "remote_config.json").path)
        val json = JSONObject(file.readText())
        values = json.keys().asSequence().associateWith { json.get(it).toString() }
        Tasks.forResult(true)
    } catch (e: Exception) {
        Tasks.forException(e)
    }

    fun getString(key: String) = values[key] ?: ""

    fun getBoolean(key: String) = getString(key).lowercase() in setOf("1", "true", "t", "yes", "y", "on")

    companion object {
        private val one by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance() = one
    }
}

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        private var interval = 43200L
        fun setMinimumFetchIntervalInSeconds(seconds: Long) = apply { interval = seconds }
        fun build() = FirebaseRemoteConfigSettings(interval)
    }
}
