/*
 * Supplies a fresh TagId wrapping a random UUID on every newId call.
 */
package recognition.session

import app.recognition.SessionIdFactory
import app.recognition.TagId
import java.util.UUID

internal object RandomSessionIdProvider : SessionIdFactory {

    override fun newId(): TagId = TagId(UUID.randomUUID())
}
