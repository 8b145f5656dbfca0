// Stands in for Firebase sessions' event serializer: a session event written as a JSON object.
package app.serialization

import app.sessions.SessionEvent
import json.JsonConfig
import json.JsonStreamWriter
import json.ObjectEncoder
import java.io.OutputStream

/**
 * Writes each session event's fields, in map order, as one JSON object, then flushes without
 * closing.
 */
object EventSerializer {
    private val config = JsonConfig(mapOf(SessionEvent::class.java to ObjectEncoder { event, writer ->
        (event as SessionEvent).fields.forEach { (name, value) -> writer.add(name, value) }
    }))

    val encoder = Encoder()

    class Encoder {
        fun encode(event: SessionEvent, stream: OutputStream) {
            val writer = stream.writer()
            JsonStreamWriter(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNulls).add(event).finish()
            writer.flush()
        }
    }
}
