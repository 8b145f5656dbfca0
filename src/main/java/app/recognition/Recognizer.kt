package app.recognition

import app.jalvito.AudioSample
import app.jalvito.Outcome
import app.recognition.model.RecognitionFailure
import app.recognition.model.RecognitionResult

/** Recognizes one signature in a catalog; requests of one session share [tagId]. */
interface Recognizer {
    suspend fun recognize(audioSample: AudioSample, tagId: TagId): Outcome<RecognitionFailure, RecognitionResult>
}

fun interface SessionIdFactory {
    fun newId(): TagId
}
