// Stands in for the CCT log response: the server's JSON answer, of which nextRequestWaitMillis (a number or,
// as proto3 JSON writes 64-bit values, a string) is read; a missing field means no wait.
package logmodel

import android.util.JsonReader
import android.util.JsonToken
import java.io.Reader

class LogResponse(@JvmField val waitMillis: Long) {
    companion object {
        fun parse(reader: Reader): LogResponse {
            var wait = 0L
            JsonReader(reader).run {
                beginObject()
                while (hasNext()) {
                    if (nextName() != "nextRequestWaitMillis") skipValue()
                    else wait = if (peek() == JsonToken.STRING) nextString().toLong() else nextLong()
                }
                endObject()
            }
            return LogResponse(wait)
        }
    }
}
