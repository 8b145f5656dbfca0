// Stands in for the log transport event store's Function, applied to its database.
package app.store

fun interface StoreFunction { fun apply(value: Any?): Any }
