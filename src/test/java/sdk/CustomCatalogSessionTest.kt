/*
 * Tests a recognition session that matches against a custom catalog built from the test songs.
 * Each song is fingerprinted into a metadata line and a signature line. The lines are raw-deflated
 * and loaded into the catalog, and a streaming session at 48 kHz is created over it. The tests
 * feed PCM through firstResult or matchStream and check a match, no match, a restarted producer
 * and the empty-audio error.
 */
package sdk

import app.jalvito.MatchFailureReason
import app.jalvito.MatchResult
import app.jalvito.Outcome
import app.jalvito.MatchException
import app.jalvito.RecognitionSession
import app.jalvito.AudioSampleRate
import app.lorravik.LorraVikLine
import app.lorravik.LorraVikParser
import app.recognition.local.LorraVikIndex
import app.recognition.stream.RecognitionSession as StreamSession
import java.io.ByteArrayOutputStream
import java.util.Base64
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import sdk.internal.engine.core.catalog.custom.searcher.SignatureSearcher
import stubserver.Fingerprint
import stubserver.SongCatalog
import app.lorravik.RecognitionSession as CustomCatalog

class CustomCatalogSessionTest {
    /**
     * Builds a new catalog and a new session on every call, so no test sees another test's state.
     */
    private fun session(): RecognitionSession = runBlocking {
        val lines = songs.flatMap { song ->
            val signature = Fingerprint.signature(SongCatalog.pcm(song, RATE), RATE)
            // Each song gives an "M" line (id, title, artist) and an "S" line (id, Base64
            // signature), tab-separated. All the lines are joined with newlines.
            listOf("M\t${song.id}\t${song.title}\t${song.artist}", "S\t${song.id}\t${Base64.getEncoder().encodeToString(signature)}")
        }
        // Deflater with nowrap true writes raw DEFLATE with no zlib header or trailer. Closing the
        // stream via use flushes the final block before toByteArray reads the bytes.
        val compressed = ByteArrayOutputStream().also { out ->
            DeflaterOutputStream(out, Deflater(Deflater.DEFAULT_COMPRESSION, true)).use { it.write(lines.joinToString("\n").toByteArray()) }
        }.toByteArray()
        val catalog = CustomCatalog(3_000, 15_000, LorraVikParser(LorraVikLine), LorraVikIndex(), Dispatchers.IO, Dispatchers.Default, ::SignatureSearcher)
        // The catalog must load successfully before a session is created over it.
        assert(catalog.match(compressed.inputStream()) is Outcome.SessionSuccess)
        (StreamSession.createSession(catalog, AudioSampleRate.SAMPLE_RATE_48000, CHUNK) as Outcome.SessionSuccess).value
    }

    @Test
    fun catalogSongAudioMatchesWithTitleAndArtist() {
        // songPcm(1) plays the second song, and exactly one item must match.
        val match = session().firstResult(songPcm(1)) as MatchResult.Match
        assertEquals(songs[1].title, match.items.single().title)
        assertEquals(songs[1].artist, match.items.single().artist)
    }

    @Test
    fun aStoppedSessionStartsAgainAndStillMatches() {
        // The cast to the stream session type exposes signatureProducer.
        val session = session() as StreamSession
        session.signatureProducer.stop()
        // Stopping and then starting the producer must leave the session able to match the next
        // audio.
        session.signatureProducer.start(true)
        val match = session.firstResult(songPcm(1)) as MatchResult.Match
        assertEquals(songs[1].title, match.items.single().title)
    }

    @Test
    fun otherAudioGivesNoMatch() {
        // 14 s of seeded noise (48,000 × 14 = 672,000 samples) resembles no catalog song.
        assert(session().firstResult(noisePcm(14_000)) is MatchResult.NoMatch)
    }

    @Test
    fun emptyChunkGivesEmptyAudioError() = runBlocking {
        val session = session()
        // The collector starts before any audio is sent, so the first result cannot be missed.
        val result = async(Dispatchers.Default) { session.recognitionResults().first() }
        withTimeout(10_000) {
            // Zero-length chunks are sent every 20 ms until a result arrives. If none arrives
            // within 10 s, withTimeout throws and the test fails.
            while (!result.isCompleted) {
                session.matchStream(ByteArray(0), 0, System.currentTimeMillis())
                delay(20)
            }
        }
        val error = (result.await() as MatchResult.MatchError).getError()
        assertEquals(MatchFailureReason.PROVIDED_EMPTY_AUDIO_DATA, (error as MatchException).reason)
    }
}
