// Stands in for a task completion source: b sets the result, a the failure.
package S2

import java.util.concurrent.CompletableFuture

class k {
    @JvmField val future = CompletableFuture<Any?>()
    fun b(value: Any?) = future.complete(value)
    fun a(e: Exception) = future.completeExceptionally(e)
}
