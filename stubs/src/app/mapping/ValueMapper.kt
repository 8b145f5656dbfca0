// Stands in for the log transport's Transformer: an event mapped to its bytes.
package app.mapping

fun interface ValueMapper { fun apply(value: Any?): Any }
