// Stands in for the Play services precondition check used by the task continuation.
package checks

object Checks {
    fun checkState(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }
}
