// Stands in for a library supplier whose value completes a task.
package r4

fun interface l { fun h(): Any? }
