// Stands in for the log transport's cursor reader of the dropped-event rows: groups them per source in the given map
// and builds the client metrics from them (kind 3, the only kind called).
package queries

import android.database.Cursor
import android.database.DatabaseUtils
import eventstore.EventStore
import messaging.RecordBuilder
import metrics.DropReason
import metrics.SourceDrops

class CursorFunction(
    val store: EventStore,
    val map: MutableMap<Any?, Any?>,
    val builder: RecordBuilder,
    val kind: Int
) : (Cursor) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(cursor: Cursor): Any? {
        while (cursor.moveToNext()) {
            val drops = map.getOrPut(cursor.getString(0)) { ArrayList<Pair<DropReason, Long>>() } as MutableList<Pair<DropReason, Long>>
            drops.add(DropReason.forNumber(cursor.getInt(1)) to cursor.getLong(2))
        }
        for ((source, drops) in map) builder.entries.add(SourceDrops(source as String, drops as List<Pair<DropReason, Long>>))
        val database = store.getDatabase()
        val lastUpload = DatabaseUtils.longForQuery(database, "SELECT last_metrics_upload_ms FROM global_log_event_state", null)
        builder.window = lastUpload..store.clock.now()
        builder.totals = database.pageSize * DatabaseUtils.longForQuery(database, "PRAGMA page_count", null)
        return builder.build()
    }
}
