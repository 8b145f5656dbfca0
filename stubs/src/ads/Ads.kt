// Stands in for the ads SDK's event callback: an event named by the SDK (loaded, shown, dismissed, ...).
package ads

class AdEvent(@JvmField val name: String)

fun interface AdCallback { fun onEvent(event: AdEvent) }
