// Stands in for the log transport's SQLite event store: its database with the schema below, its clock and
// age limit, and the per-source counts of dropped events.
package eventstore

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.store.StoreFunction
import metrics.DropReason

class EventStore @JvmOverloads constructor(
    context: Context,
    name: String? = "transport_events.db",
    @JvmField val clock: Clock = Clock { System.currentTimeMillis() },
    @JvmField val config: Config = Config()
) {
    fun interface Clock { fun now(): Long }
    class Config(@JvmField val maxAgeMillis: Long = 7 * 24 * 3600 * 1000L)

    private val helper = object : SQLiteOpenHelper(context, name, null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL("CREATE TABLE transport_contexts (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, extras TEXT)")
            db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, context_id INTEGER NOT NULL REFERENCES transport_contexts(_id) ON DELETE CASCADE, transport_name TEXT NOT NULL, timestamp_ms INTEGER NOT NULL, payload BLOB)")
            db.execSQL("CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))")
            db.execSQL("CREATE TABLE global_log_event_state (last_metrics_upload_ms INTEGER PRIMARY KEY)")
            db.execSQL("INSERT INTO global_log_event_state VALUES (?)", arrayOf(clock.now()))
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    }

    fun getDatabase(): SQLiteDatabase = helper.writableDatabase

    /** adds [count] to the dropped events of [logSource] for [reason] */
    fun recordDropped(count: Int, reason: DropReason, logSource: String) {
        getDatabase().execSQL(
            "INSERT INTO log_event_dropped (log_source, reason, events_dropped_count) VALUES (?, ?, ?) " +
                "ON CONFLICT (log_source, reason) DO UPDATE SET events_dropped_count = events_dropped_count + excluded.events_dropped_count",
            arrayOf<Any>(logSource, reason.number, count)
        )
    }

    /** the transport targets that have events, read by [query] in one transaction */
    fun loadTargets(query: StoreFunction): Any {
        val database = getDatabase()
        database.beginTransaction()
        try {
            return query.apply(database).also { database.setTransactionSuccessful() }
        } finally {
            database.endTransaction()
        }
    }

    companion object {
        /** [function]'s answer on [cursor], which is closed afterwards */
        fun useCursor(cursor: Cursor, function: (Cursor) -> Any?): Any? = cursor.use(function)
    }
}
