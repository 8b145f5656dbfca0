/*
 * Checks three parts of DispatchTask against real collaborators: removing expired events from an
 * EventStore database, sending requests to an HTTP server running in the test process, and how map
 * reads a completed operation's result bundle. The cleanup test seeds rows with raw SQL, so its
 * counts depend only on the store's clock and age limit. The send test serves fixed answers, so
 * the status, wait time and redirect can be checked exactly.
 */
package app.support

import android.app.Application
import android.content.ContentValues
import android.database.DatabaseUtils
import android.os.Bundle
import cct.BackendRequest
import cct.CctBackend
import com.sun.net.httpserver.HttpServer
import eventstore.EventStore
import json.JsonConfig
import json.JsonEncoder
import operations.OperationImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URL
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DispatchTaskTest {

    @Test
    fun expiredEventsAreDeletedAndCountedAsDropped() {
        // The store's clock always reads 100000 ms and the age limit is 40000 ms, so the cutoff is
        // 60000. Rows stamped 10000, 59999 and 20000 fall below it, while rows stamped 60000 and
        // 99000 stay.
        val store = EventStore(RuntimeEnvironment.getApplication(), null, { 100000L }, EventStore.Config(40000))
        val db = store.getDatabase()
        db.execSQL("INSERT INTO transport_contexts (_id, backend_name, priority) VALUES (1, 'cct', 0)")
        // Source 'a' starts with 5 drops for reason 1, so its expired rows must be added to this
        // count rather than replace it.
        db.execSQL("INSERT INTO log_event_dropped VALUES ('a', 1, 5)")
        for ((name, time) in listOf("a" to 10000L, "a" to 59999L, "b" to 20000L, "b" to 60000L, "a" to 99000L)) {
            db.insert("events", null, ContentValues().apply {
                put("context_id", 1); put("transport_name", name); put("timestamp_ms", time)
            })
        }

        // execute returns the number of expired rows it removed, here 3.
        assertEquals(3, DispatchTask(6, store).execute())

        assertEquals(2L, DatabaseUtils.queryNumEntries(db, "events"))
        // The 5 seeded drops plus the 2 expired 'a' rows give 7.
        assertEquals(7L, DatabaseUtils.longForQuery(db, "SELECT events_dropped_count FROM log_event_dropped WHERE log_source = 'a' AND reason = 1", null))
        // 'b' had no seeded row, so a row is created holding its single expired event.
        assertEquals(1L, DatabaseUtils.longForQuery(db, "SELECT events_dropped_count FROM log_event_dropped WHERE log_source = 'b' AND reason = 1", null))
        // A second run right after finds nothing below the cutoff and removes nothing.
        assertEquals(0, DispatchTask(6, store).execute())
    }

    @Test
    fun sendPostsTheGzipJsonBodyAndReadsTheAnswer() {
        var received = ""
        var apiKey: String? = null
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The handler decodes the gzip request body and keeps the JSON text and the API key header
        // for the assertions below.
        server.createContext("/log") { exchange ->
            received = GZIPInputStream(exchange.requestBody).reader().readText()
            apiKey = exchange.requestHeaders.getFirst("X-Goog-Api-Key")
            // The answer is gzipped too; it carries the wait time as a JSON string next to an
            // extra field that the reader has to skip.
            val body = ByteArrayOutputStream().also { out ->
                GZIPOutputStream(out).use { it.write("""{"other":[1],"nextRequestWaitMillis":"1500"}""".toByteArray()) }
            }.toByteArray()
            exchange.responseHeaders.add("Content-Encoding", "gzip")
            // The length sent must be the compressed size, since that is what gets written.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.createContext("/moved") { exchange ->
            exchange.requestBody.readBytes()
            exchange.responseHeaders.add("Location", "http://127.0.0.1/elsewhere")
            // A length of -1 sends the 302 with no body, so only the Location header carries the
            // target.
            exchange.sendResponseHeaders(302, -1)
            exchange.close()
        }
        server.start()
        try {
            val base = "http://127.0.0.1:${server.address.port}"
            val task = DispatchTask(0, CctBackend(JsonEncoder(JsonConfig(emptyMap()))))

            val ok = task.send(BackendRequest(URL("$base/log"), "key1", mapOf("events" to listOf(1, "two"))))
            assertEquals(200, ok.code)
            // The string "1500" in the answer comes back as the number 1500.
            assertEquals(1500L, ok.waitMillis)
            assertEquals("""{"events":[1,"two"]}""", received)
            assertEquals("key1", apiKey)

            val moved = task.send(BackendRequest(URL("$base/moved"), null, emptyMap<String, Any>()))
            assertEquals(302, moved.code)
            assertEquals(URL("http://127.0.0.1/elsewhere"), moved.redirect)

            // A bare Any() cannot be encoded, and send reports it as code 400 with no redirect
            // rather than throwing.
            val unencodable = task.send(BackendRequest(URL("$base/log"), null, Any()))
            assertEquals(400, unencodable.code)
            assertNull(unencodable.redirect)
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0)
        }
    }

    @Test
    fun mapReadsTheRegistrationBundle() {
        // Wraps the given strings in the result bundle of a completed operation and returns
        // whatever map makes of it.
        fun answer(vararg pairs: Pair<String, String>): Any = DispatchTask(0, null).map(OperationImpl().apply {
            isComplete = true
            result = Bundle().apply { pairs.forEach { putString(it.first, it.second) } }
        })
        // Returns the message of the IOException that map throws, or null when map returns
        // normally.
        fun failure(vararg pairs: Pair<String, String>) = try {
            answer(*pairs)
            null
        } catch (e: IOException) {
            e.message
        }

        // registration_id takes precedence over an error in the same bundle.
        assertEquals("token1", answer("registration_id" to "token1", "error" to "X"))
        assertEquals("gone", answer("unregistered" to "gone"))
        // The RST error is reported under a different name, while other error codes pass through
        // unchanged.
        assertEquals("INSTANCE_ID_RESET", failure("error" to "RST"))
        assertEquals("TOO_MANY_REGISTRATIONS", failure("error" to "TOO_MANY_REGISTRATIONS"))
        // A bundle with none of the known keys fails as service not available.
        assertEquals("SERVICE_NOT_AVAILABLE", failure("other" to "x"))
    }
}
