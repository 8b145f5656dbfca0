package app.recognition.local

import app.jalvito.AudioSample
import app.recognition.local.engine.SearchResult

interface SearchSession {
    suspend fun prepareForRecognition()

    suspend fun search(audioSample: AudioSample): SearchResult
}
