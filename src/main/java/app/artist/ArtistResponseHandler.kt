package app.artist

import android.util.Log
import kotlinx.coroutines.CancellableContinuation

/**
 * Turns a response/error callback pair into a coroutine resume. Kind 0 logs description errors,
 * and every other kind logs track errors.
 */
internal class ArtistResponseHandler : (String?, Throwable?) -> Unit {
	private var cont: CancellableContinuation<String?>
	private val kind: Int
	constructor(param: CancellableContinuation<String?>, type: Int) {
		kind = type
		cont = param
	}

	override fun invoke(response: String?, error: Throwable?) {
		when(kind) {
			0 -> {
				// Both an error and a null response resume with null, so callers see no
				// difference; only the error is logged.
				if (error != null) {
					Log.e("Fragment_Artist", "Error loading description", error)
					cont.resume(value = null, onCancellation = IgnoreErrorHandler.IGNORE_ERROR_2)
				} else if (response != null) {
					cont.resume(response, IgnoreErrorHandler.IGNORE_ERROR_3)
				} else {
					cont.resume(value = null, onCancellation = IgnoreErrorHandler.IGNORE_ERROR_4)
				}
			}
			else -> {
				if (error != null) {
					Log.e("Fragment_Artist", "Error loading tracks", error)
					cont.resume(value = null, onCancellation = IgnoreErrorHandler.IGNORE_ERROR_5)
				} else if (response != null) {
					cont.resume(response, IgnoreErrorHandler.IGNORE_ERROR_6)
				} else {
					cont.resume(value = null, onCancellation = IgnoreErrorHandler.IGNORE_ERROR_7)
				}
			}
		}
	}
}
