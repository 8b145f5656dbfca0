/*
 * Uses the lower-cased country as the store front, so DE gives de. A blank country, as in a
 * language-only locale, gives ClientConfig's default.
 */
package recognition.client.storefront

import recognition.client.config.ClientConfig
import recognition.client.config.DeviceConfiguration

/** The catalog's store front, named by country code. */
class StoreFrontProvider(
    private val deviceConfiguration: DeviceConfiguration,
    private val clientInfoProvider: ClientConfig,
) {
    class StoreFront(val id: String)

    fun provideStoreFront() =
        StoreFront(deviceConfiguration.country.lowercase().ifBlank { clientInfoProvider.defaultStoreFront })
}
