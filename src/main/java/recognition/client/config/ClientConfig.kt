package recognition.client.config

import app.platform.PlatformInfo
import java.util.Locale

/** [defaultStoreFront] serves devices whose locale names no country. */
data class ClientConfig(val defaultStoreFront: String = "us")

/** The catalog's [locale], else the device's. */
class DeviceConfiguration(private val deviceInfo: PlatformInfo, private val locale: Locale?) {
    val country: String get() = (locale ?: deviceInfo.locale).country
}
