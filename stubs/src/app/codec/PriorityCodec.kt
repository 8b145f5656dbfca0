// Stands in for the log transport's priority and its integer mapping as the event store keeps it.
package app.codec

enum class Priority { DEFAULT, VERY_LOW, HIGHEST }

object PriorityCodec {
    fun decode(value: Int): Priority =
        Priority.values().getOrNull(value) ?: throw IllegalArgumentException("Unknown Priority for value $value")
}
