// Stands in for the log transport's scheduling pieces: the metrics cleaner and the start-up scheduler that
// schedules an upload for every transport target of the store.
package scheduling

import transport.TransportTarget

class MetricsCleaner(@JvmField val store: Any?)

class StartupScheduler(@JvmField val store: Any?, @JvmField val uploader: Uploader) {
    fun interface Uploader { fun schedule(target: TransportTarget, attempt: Int, force: Boolean) }
}
