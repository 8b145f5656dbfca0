// Stands in for the recognition SDK's native part: the signature options of com.shazam.sig.
package com.shazam.sig

enum class SigType { PROGRESSIVE }

enum class SigOptions { NORMAL }

enum class SampleRate(val hz: Int) {
    RATE_16000(16_000), RATE_32000(32_000), RATE_44100(44_100), RATE_48000(48_000);

    companion object {
        fun fromInt(hz: Int): SampleRate = values().first { it.hz == hz }
    }
}
