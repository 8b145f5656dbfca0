// Stands in for the task API of Google Play services as messaging and the transport use it: a task, its
// completion listener and continuations, and the wrapper of a failure in an ExecutionException.
package operations

interface Operation

class OperationImpl : Operation {
    @JvmField val lock = Any()
    @JvmField var isComplete = false
    @JvmField var isCanceled = false
    @JvmField var exception: Exception? = null
    @JvmField var result: Any? = null
}

fun interface CompletionListener { fun onComplete(task: Operation) }

fun interface ResultMapper { fun map(task: Operation): Any }

fun interface SuccessMapper { fun mapSuccess(value: Any?): OperationImpl }

class ExecutionFailure(cause: Throwable) : java.util.concurrent.ExecutionException(cause)
