// Stands in for a library state holder whose state is read again on refresh.
package state

fun interface StateHolder { fun refresh() }
