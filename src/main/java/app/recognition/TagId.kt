/*
 * Wraps a UUID as a typed tag identifier, and data class equality compares the UUID.
 */
package app.recognition

import java.util.UUID

data class TagId(val value: UUID)
