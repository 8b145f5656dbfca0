// Stands in for a Play services callable whose value becomes a task's result.
package values

fun interface ValueSource { fun get(): Any? }
