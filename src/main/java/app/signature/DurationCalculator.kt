package app.signature

import app.jalvito.SampleRate2

class DurationCalculator(private val audioSampleRateInHz: SampleRate2) : (Int) -> Long {
  // Two bytes per sample; the result is in milliseconds.
  override fun invoke(length: Int): Long {
    val bytesInSample: Int = length / 2
    // Integer division truncates: 3200 bytes at 16000 Hz give 1600 samples, so 100 ms.
    val duration = bytesInSample * 1000 / audioSampleRateInHz.sampleRate
    return duration.toLong()
  }
}
