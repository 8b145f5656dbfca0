// Stands in for the recognition SDK's native part: SigX, which turns streamed 16-bit PCM into a signature
// (here the stand-in fingerprint of stubserver.Fingerprint).
package com.shazam.sigx

import com.shazam.sig.SampleRate
import com.shazam.sig.SigOptions
import com.shazam.sig.SigType
import java.nio.ByteBuffer
import java.nio.ByteOrder
import stubserver.Fingerprint

class SigX(type: SigType, private val sampleRate: SampleRate, options: SigOptions) {
    private var pcm = ShortArray(0)
    private var size = 0

    /** appends [samples] 16-bit little-endian samples from [audio] */
    @Synchronized
    fun flow(audio: ByteArray, samples: Int) {
        if (size + samples > pcm.size) pcm = pcm.copyOf(maxOf(size + samples, pcm.size * 2))
        ByteBuffer.wrap(audio, 0, samples * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm, size, samples)
        size += samples
    }

    val signature: ByteArray
        @Synchronized get() = Fingerprint.signature(pcm.copyOf(size), sampleRate.hz)

    val sampleSeconds: Double
        @Synchronized get() = size.toDouble() / sampleRate.hz

    @Synchronized
    fun reset() {
        size = 0
    }

    fun close() = reset()

    companion object {
        val libToLoad: List<String> = emptyList()

        fun isLoaded() = true
    }
}
