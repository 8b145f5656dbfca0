// Stands in for the Firebase JSON data encoder: its configuration (encoders per class, the fallback that
// fails, whether nulls are left out) and its stream writer, over android.util.JsonWriter.
package json

import android.util.JsonWriter
import encoding.EncodeFailure
import java.io.Writer

fun interface ObjectEncoder { fun encode(value: Any, writer: JsonStreamWriter) }

fun interface ValueEncoder { fun encode(value: Any): String }

class JsonConfig(
    @JvmField val objectEncoders: Map<Class<*>, ObjectEncoder>,
    @JvmField val valueEncoders: Map<Class<*>, ValueEncoder> = emptyMap(),
    @JvmField val fallbackEncoder: ObjectEncoder = ObjectEncoder { value, _ ->
        throw EncodeFailure("Couldn't find encoder for type " + value.javaClass.canonicalName)
    },
    @JvmField val ignoreNulls: Boolean = false
)

class JsonEncoder(@JvmField val config: Any)

class JsonStreamWriter(
    @JvmField val writer: Writer,
    private val objectEncoders: Map<Class<*>, ObjectEncoder>,
    private val valueEncoders: Map<Class<*>, ValueEncoder>,
    private val fallbackEncoder: ObjectEncoder,
    private val ignoreNulls: Boolean
) {
    private val json = JsonWriter(writer)

    fun add(value: Any?): JsonStreamWriter {
        // An array (byte array included) reaches the per-class encoders here, and without one the
        // failing fallback, whereas the Firebase JSON encoder writes byte arrays as Base64 strings
        // and other arrays as JSON arrays.
        when (value) {
            null -> json.nullValue()
            is String -> json.value(value)
            is Boolean -> json.value(value)
            is Number -> json.value(value)
            is Map<*, *> -> { json.beginObject(); value.forEach { (k, v) -> add(k.toString(), v) }; json.endObject() }
            is Iterable<*> -> { json.beginArray(); value.forEach { add(it) }; json.endArray() }
            else -> valueEncoders[value.javaClass]?.let { json.value(it.encode(value)) } ?: run {
                val encoder = objectEncoders[value.javaClass] ?: fallbackEncoder
                json.beginObject(); encoder.encode(value, this); json.endObject()
            }
        }
        return this
    }

    /** a named field of the object being written */
    fun add(name: String, value: Any?): JsonStreamWriter {
        if (value == null && ignoreNulls) return this
        json.name(name)
        return add(value)
    }

    fun finish() = json.flush()
}
