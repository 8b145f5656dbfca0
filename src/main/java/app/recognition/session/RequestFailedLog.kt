package app.recognition.session

import app.recognition.model.RecognitionFailure as RecognitionError

/**
 * Lazily builds the log line for a failed recognition request, using the error's string form.
 */
class RequestFailedLog(private val request: RecognitionError) : (() -> String) {
    override fun invoke(): String {
        return "Request failed: $request"
    }
}
