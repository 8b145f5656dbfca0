// Stands in for pieces of the messaging and log-transport libraries that the merged callbacks touch: the
// wake-lock tracker of intents being handled, a pending result and the client-metrics builder.
package messaging

import android.content.Intent
import metrics.ClientMetrics
import metrics.SourceDrops
import java.util.concurrent.CompletableFuture

/** intents handled under a wake lock; finish releases the one held for the intent */
object IntentTracker {
    private val held = HashSet<Intent>()

    fun finish(intent: Intent) {
        synchronized(held) { held.remove(intent) }
    }
}

class PendingResult {
    @JvmField val completion = CompletableFuture<Any?>()
}

/** builds ClientMetrics (kind 2 is the client-metrics builder, the only kind called) */
class RecordBuilder(val kind: Int) {
    @JvmField var window: LongRange? = null
    @JvmField var entries: MutableList<SourceDrops> = ArrayList()
    @JvmField var totals: Long? = null
    @JvmField var namespace: String = ""

    fun build() = ClientMetrics(window, entries, totals, namespace)
}
