/*
 * Adapts a RecognitionClient to the Recognizer interface. It awaits the client call, then
 * translates each outcome branch with the injected functions. Failures go through the error
 * mapper. Successes go through the response mapper, together with the original audio sample.
 */
package recognition.client

import app.recognition.Recognizer
import app.recognition.TagId
import app.recognition.model.RecognitionResult as MatchResult
import app.recognition.model.RecognitionFailure as RecognitionError
import app.jalvito.AudioSample
import app.jalvito.Outcome
import com.shazam.jalvito.internal.catalog.shazam.server.model.ResponseBody

internal class MappedRecognizer(
	private val recognitionClient: RecognitionClient,
	private val mapResponseBodyToRecognitionResult: (AudioSample, ResponseBody) -> MatchResult,
	private val mapRecognitionClientErrorToRecognitionError: (RecognitionClientError) -> RecognitionError,
) : Recognizer {

	override suspend fun recognize(audioSample: AudioSample, tagId: TagId): Outcome<RecognitionError, MatchResult> {

		// The tagId is passed through unchanged, and no mapping starts until the client call
		// returns.
		val result = recognitionClient.recognize(audioSample, tagId)

		return when (result) {

			is Outcome.SessionFailure -> Outcome.SessionFailure(mapRecognitionClientErrorToRecognitionError(result.value))

			is Outcome.SessionSuccess -> Outcome.SessionSuccess(mapResponseBodyToRecognitionResult(audioSample, result.value))
		}
	}
}
