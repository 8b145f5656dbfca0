package app.recognition.local

import app.jalvito.AudioSample
import app.recognition.local.engine.SearchResult

/** A catalog searched on the device. */
interface SearchSession {
    suspend fun prepareForRecognition()

    suspend fun search(audioSample: AudioSample): SearchResult
}
