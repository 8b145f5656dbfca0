/*
 * Turns a Volley reply into the resumption of a suspended coroutine: an error or a missing body
 * resumes it with null, and otherwise it resumes with the response text. Kind 0 and the other
 * kinds differ only in their log message.
 */
package app.artist

import android.util.Log
import kotlinx.coroutines.CancellableContinuation

internal class ArtistResponseHandler : (String?, Throwable?) -> Unit {
	private var cont: CancellableContinuation<String?>
	private val kind: Int
	constructor(continuation: CancellableContinuation<String?>, kind: Int) {
		this.kind = kind
		cont = continuation
	}

	/**
	 * The error is checked first, so a call that carries both an error and a response resumes with
	 * null.
	 */
	override fun invoke(response: String?, error: Throwable?) {
		when(kind) {
			0 -> {
				if (error != null) {
					Log.e("Fragment_Artist", "Error loading description", error)
					cont.resume(value = null, onCancellation = IGNORE_ERROR)
				} else if (response != null) {
					cont.resume(response, IGNORE_ERROR)
				} else {
					cont.resume(value = null, onCancellation = IGNORE_ERROR)
				}
			}
			else -> {
				if (error != null) {
					Log.e("Fragment_Artist", "Error loading tracks", error)
					cont.resume(value = null, onCancellation = IGNORE_ERROR)
				} else if (response != null) {
					cont.resume(response, IGNORE_ERROR)
				} else {
					cont.resume(value = null, onCancellation = IGNORE_ERROR)
				}
			}
		}
	}
}
