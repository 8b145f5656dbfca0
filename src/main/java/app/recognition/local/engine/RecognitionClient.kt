package app.recognition.local.engine

import app.jalvito.AudioSample
import app.jalvito.Outcome
import app.recognition.TagId
import recognition.client.RecognitionClientError

/** Searches a signature in a catalog on the device. */
interface RecognitionClient {
    suspend fun recognize(audioSample: AudioSample, tagId: TagId): Outcome<RecognitionClientError, SearchResult>
}
