package app.signature.stream

import app.jalvito.AudioSample

interface SignatureStream {
    /** waits until more than [durationMs] of audio has come, then gives its signature */
    suspend fun awaitSignature(durationMs: Long): AudioSample
}
