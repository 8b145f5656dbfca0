// Stand-in for the shrunk futures completer (CallbackToFutureAdapter.Completer) that RequestCanceller's
// last kind completes: a its tag, b its future, c its cancellation future, d whether a setting was attempted.
package x

import java.util.concurrent.CompletableFuture

class h {
    var a: Any? = null
    var b: CompleterFuture? = null
    var c: Any? = null
    var d = false
}

/** The completer's future; b is the future that holds the outcome. */
class CompleterFuture(val b: ResolvableFuture)

/** m(value) completes it, n(error) fails it, cancel(...) cancels it; each says whether it took effect. */
class ResolvableFuture : CompletableFuture<Any?>() {
    fun m(value: Any?): Boolean = complete(value)
    fun n(error: Throwable): Boolean = completeExceptionally(error)
}
