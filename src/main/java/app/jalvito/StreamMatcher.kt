/*
 * Matches audio read from a stream, failing with a RecognitionError; duration limits come from
 * TimeBounds.
 */
package app.jalvito

import java.io.InputStream

interface StreamMatcher : TimeBounds {
    suspend fun match(source: InputStream): Outcome<RecognitionError, Unit>
}
