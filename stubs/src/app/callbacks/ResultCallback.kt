// Stands in for a library callback told of a result item.
package app.callbacks

interface ResultItem

fun interface ResultCallback { fun onEvent(item: ResultItem) }
