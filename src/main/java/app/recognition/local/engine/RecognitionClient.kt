package app.recognition.local.engine

import app.jalvito.AudioSample
import app.jalvito.Outcome
import app.recognition.TagId
import recognition.client.RecognitionClientError

interface RecognitionClient {
    suspend fun recognize(audioSample: AudioSample, tagId: TagId): Outcome<RecognitionClientError, SearchResult>
}
