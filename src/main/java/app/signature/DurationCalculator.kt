package app.signature

import app.jalvito.AudioSampleRate

class DurationCalculator(private val audioSampleRateInHz: AudioSampleRate) : (Int) -> Long {
  // Two bytes per sample; the result is in milliseconds.
  override fun invoke(length: Int): Long {
    val bytesInSample: Int = length / 2
    // Integer division truncates: 3200 bytes at 16000 Hz give 1600 samples, so 100 ms.
    val duration = bytesInSample * 1000 / audioSampleRateInHz.sampleRate
    return duration.toLong()
  }
}
