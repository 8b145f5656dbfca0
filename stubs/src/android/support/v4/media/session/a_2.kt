// Stands in for the Play services task helper that runs a callable and gives a finished task with its value
// or its exception.
package android.support.v4.media.session

import operations.OperationImpl
import values.ValueSource

object a_2 {
    fun o(source: ValueSource): OperationImpl = OperationImpl().apply {
        try {
            result = source.get()
        } catch (e: Exception) {
            exception = e
        }
        isComplete = true
    }
}
