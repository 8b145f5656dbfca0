// Stands in for kotlinx-coroutines-play-services: a finished task completes the deferred with its result, its
// failure or its cancellation.
package kotlinx.coroutines.tasks

import kotlinx.coroutines.CompletableDeferred
import operations.Operation
import operations.OperationImpl

fun a(deferred: CompletableDeferred<Any?>, task: Operation) {
    val done = task as OperationImpl
    val exception = done.exception
    when {
        exception != null -> deferred.completeExceptionally(exception)
        done.isCanceled -> deferred.cancel()
        else -> deferred.complete(done.result)
    }
}
