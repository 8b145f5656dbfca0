package app.artist

import com.android.volley.RequestQueue
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Deferred

/**
 * Used as a cancellation handler. Kinds 0, 1 and 2 all expect an ArtistRequest as target and a
 * RequestQueue as source; any other kind expects an x.h target.
 */
internal class RequestCanceller : ((Throwable?) -> Unit) {
	private val target: Any

	private val source: Any

	private val kind: Int
	constructor(param: Int, value: Any, data: Any) {
		kind = param
		target = value
		source = data
	}

	override fun invoke(ignore: Throwable?) {
		when(kind) {
			0 -> {
				// Cancel the request and every request still held by the queue
				(target as ArtistRequest).cancel()
				val queue = source as RequestQueue
				queue.cancelAll(RequestQueue.RequestFilter { true })
			}
			1 -> {
				(target as ArtistRequest).cancel()
				val queue = source as RequestQueue
				queue.cancelAll(RequestQueue.RequestFilter { true })
			}
			2 -> {
				(target as ArtistRequest).cancel()
				val queue = source as RequestQueue
				queue.cancelAll(RequestQueue.RequestFilter { true })
			}
			else -> {
			val ownExceptionally = ignore
			val completer = target as x.h

			// If exception is cancellation, cancel the future, otherwise complete it exceptionally
			if (ownExceptionally != null) {
				if (ownExceptionally is CancellationException) {
					// d is set before the attempt, so it stays true even if the future had already
					// finished.
					completer.d = true
					val future = completer.b
					if (future != null && future.b.cancel(true)) {
						// These fields are cleared only when this call completed the future;
						// otherwise they keep their values.
						completer.a = null
						completer.b = null
						completer.c = null
					}
				} else {
					completer.d = true
					val future = completer.b
					if (future != null && future.b.n(ownExceptionally)) {
						completer.a = null
						completer.b = null
						completer.c = null
					}
				}
				return
			}

			val deferred = source as Deferred<*>
			// This is reached only with a null cause; getCompleted throws if the Deferred has not
			// completed.
			val value  = deferred.getCompleted()

			completer.d = true
			val future = completer.b
			if (future != null && future.b.m(value)) {
				completer.a = null
				completer.b = null
				completer.c = null
			}
			}
		}
	}
}
