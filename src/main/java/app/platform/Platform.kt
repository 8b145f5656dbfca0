package app.platform

import recognition.client.config.ClientConfig
import java.util.Locale

/** The device's settings that requests depend on. */
object PlatformInfo {
    val locale: Locale get() = Locale.getDefault()
}

object ClientConfigProvider {
    fun config() = ClientConfig()
}
