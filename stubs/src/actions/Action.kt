// Stands in for a library action run on request.
package actions

fun interface Action { fun run() }
