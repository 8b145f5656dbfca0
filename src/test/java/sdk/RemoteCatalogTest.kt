/*
 * Tests remote catalog matching against a local StubServer. Before each test, the base URL is
 * pointed at the port that StubServer.start returns. A song is matched through a streaming session
 * and through a CatalogMatcher. Auth, signature and connection failures must come back as
 * MatchError results with a MatchFailureReason.
 */
package sdk

import app.DefaultTimeProvider
import app.jalvito.AudioSample
import app.jalvito.Catalog
import app.jalvito.DeveloperToken
import app.jalvito.DeveloperTokenProvider
import app.jalvito.MatchFailureReason
import app.jalvito.MatchResult
import app.jalvito.Matcher
import app.jalvito.Outcome
import app.jalvito.MatchException
import app.jalvito.AudioSampleRate
import app.recognition.CatalogRecognizerFactory
import app.recognition.stream.RecognitionSession
import app.signature.match.CatalogMatcher
import app.timing.OffsetTimestamp
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import recognition.client.ShazamBaseUrlProvider
import stubserver.Fingerprint
import stubserver.StubServer

class RemoteCatalogTest {
    /**
     * The token provider always hands out the same non-empty token.
     */
    private val catalog = Catalog(DeveloperTokenProvider { DeveloperToken("developer-token") })

    @Before
    fun pointAtStubServer() {
        // Runs before every test, which also undoes the unreachable URL set in
        // errorsBecomeErrorResults.
        ShazamBaseUrlProvider.baseUrl = "http://127.0.0.1:${StubServer.start()}/catalog/"
    }

    private fun sample(signature: ByteArray) = AudioSample(signature, 6_000, OffsetTimestamp(DefaultTimeProvider, System.currentTimeMillis()))

    private fun match(signature: ByteArray, on: Catalog = catalog) = runBlocking {
        // The cast throws if creating the matcher did not succeed.
        val matcher = (CatalogMatcher.create(on, CatalogRecognizerFactory()) as Outcome.SessionSuccess<Matcher>).value
        matcher.match(sample(signature))
    }

    /**
     * Unwraps an error result down to its reason; the casts throw for any other kind of result.
     */
    private fun errorReason(result: MatchResult) = ((result as MatchResult.MatchError).getError() as MatchException).reason

    private fun assertSong(result: MatchResult) {
        val item = (result as MatchResult.Match).items.single()
        assertEquals(songs[0].title, item.title)
        assertEquals(songs[0].artist, item.artist)
        assertEquals(songs[0].isrc, item.getIsrc())
        assertEquals(songs[0].appleMusicUrl, item.getAppleMusicUrl().toString())
        // The artwork URL is expected on the stub server's own port, with a path built from the
        // song id.
        assertEquals("http://127.0.0.1:${StubServer.port}/images/${songs[0].id}/800x800bb.jpg", item.getArtworkUrl().toString())
    }

    @Test
    fun streamingSessionMatchesCatalogSong() {
        val session = runBlocking { RecognitionSession.createSession(catalog, AudioSampleRate.SAMPLE_RATE_48000, CHUNK) }
        assertSong((session as Outcome.SessionSuccess).value.firstResult(songPcm()))
    }

    @Test
    fun catalogMatcherMatchesOneSignatureAndNotSilence() {
        assertSong(match(Fingerprint.signature(songPcm(), RATE)))
        // 48,000 × 6 = 288,000 zero samples, giving 6 s of silence that must not match.
        assert(match(Fingerprint.signature(ShortArray(RATE * 6), RATE)) is MatchResult.NoMatch)
    }

    @Test
    fun errorsBecomeErrorResults() {
        val signature = Fingerprint.signature(songPcm(), RATE)
        // An empty developer token must come back as UNAUTHORIZED.
        assertEquals(MatchFailureReason.UNAUTHORIZED, errorReason(match(signature, Catalog(DeveloperTokenProvider { DeveloperToken("") }))))
        // Three arbitrary bytes are not a valid signature.
        assertEquals(MatchFailureReason.INVALID_SIGNATURE, errorReason(match(byteArrayOf(1, 2, 3))))
        // ServerSocket(0) takes a free port and use closes it at once, so nothing listens there.
        // The match attempt then fails to connect.
        ShazamBaseUrlProvider.baseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/catalog/"
        assertEquals(MatchFailureReason.MATCH_ATTEMPT_FAILED, errorReason(match(signature)))
    }
}
