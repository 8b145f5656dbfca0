/*
 * Loads one custom catalog and then matches audio samples against its signatures. match parses a
 * stream with the injected parser and indexes the result in the catalog contents.
 * prepareForRecognition builds a searcher from the indexed raw signatures and marks the session
 * prepared, after which match ignores new data. search uses that searcher on the default
 * dispatcher, returning NoMatch until it exists. Calls are therefore expected in the order match,
 * prepareForRecognition, search.
 */
package app.lorravik

import app.jalvito.AudioSample
import app.jalvito.CoreError
import app.jalvito.Outcome
import app.jalvito.RecognitionError
import app.jalvito.StreamMatcher

import android.util.Log

import util.toOutcome

import app.recognition.local.CatalogIndex as CatalogContents
import sdk.internal.engine.core.catalog.custom.CatalogParser
import app.recognition.local.SearchSession
import app.recognition.local.engine.SearchResult
import sdk.internal.engine.core.catalog.custom.searcher.SignatureSearcher
import app.logging.LogConfig

import com.shazam.recognition.Searcher
import com.shazam.jalvito.internal.catalog.custom.model.RawSignature

import java.io.InputStream
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

class RecognitionSession(
    minimumQuerySignatureDurationInMs: Long,
    maximumQuerySignatureDurationInMs: Long,
    lorraVikInflater: CatalogParser,
    lorraVikContents: CatalogContents,
    dispatcherIO: CoroutineDispatcher,
    dispatcherDefault: CoroutineDispatcher,
    provideSigXSearcherWrapper: (rawSignatures: Array<RawSignature>) -> SignatureSearcher,
) : StreamMatcher, SearchSession {

    private val minQuerySignatureDurationMs = minimumQuerySignatureDurationInMs
    private val maxQuerySignatureDurationMs = maximumQuerySignatureDurationInMs
    private val catalogInflater = lorraVikInflater
    private val catalogContents = lorraVikContents
    private val ioDispatcher = dispatcherIO
    private val defaultDispatcher = dispatcherDefault
    private val searcherFactory = provideSigXSearcherWrapper
    /**
     * Stays null until prepareForRecognition runs, and search treats null as no match.
     */
    private var searcher: SignatureSearcher? = null
    override val maxSignatureDurationMs get() = maxQuerySignatureDurationMs
    override val minSignatureDurationMs get() = minQuerySignatureDurationMs
    /**
     * Set only by prepareForRecognition; match reads it to refuse further catalog data.
     */
    private val prepared = AtomicBoolean(false)

    override suspend fun match(stream: InputStream): Outcome<RecognitionError, Unit> {
        // only one custom catalog is allowed per session, additional data is ignored.
        if (prepared.get()) {
            if (LogConfig.enabled) {
                Log.i("JalviTo", "Custom Catalog already in use in a session, adding new data is ignored. Consider creating a new Catalog and Session.")
            }
            // Ignored data still reports success, so callers see no error.
            return Outcome.SessionSuccess(Unit)
        }
        return withContext(ioDispatcher) {
            // runCatching also catches cancellation, so onFailure rethrows CancellationException
            // to let coroutine cancellation propagate instead of becoming an error outcome.
            runCatching {
                val catalog = catalogInflater.inflate(stream)
                catalogContents.indexCatalog(catalog)
            }.onFailure {
                if (it is CancellationException) {
                    throw it
                }
            }
        }.toOutcome {
            // Any other failure from parsing or indexing is reported as DEVICE_IO_ERROR, carrying
            // the thrown cause.
            RecognitionError(
                CoreError.DEVICE_IO_ERROR,
                it,
            )
        }
    }

    override suspend fun prepareForRecognition() {
        withContext(ioDispatcher) {
            val rawSignatures = catalogContents.getRawSignatures()
            searcher = searcherFactory(rawSignatures)
            // Set only after the searcher is assigned; the searcher holds only the signatures read
            // just before it was built.
            prepared.set(true)
        }
    }

    override suspend fun search(audioSample: AudioSample): SearchResult {
        return withContext(defaultDispatcher) {
            searcher?.search(RawSignature(audioSample.bytes))?.let { match: Searcher.Result ->
                val mediaItems = catalogContents.findMediaItems(match.id)
                // The match id selects the media items, and the offset is converted from seconds
                // to milliseconds, so an offset of 2 seconds is reported as 2000.
                SearchResult.Match(mediaItems, match.tskew, match.fskew, match.offset_seconds * MILLIS_PER_SECOND)
            } ?: SearchResult.NoMatch
        }
    }

    /**
     * Closes the searcher built by prepareForRecognition, if there is one; nothing else in the
     * session closes it.
     */
    fun finalize() {
        searcher?.close()
    }

    companion object {
        private const val MILLIS_PER_SECOND = 1000
    }
}
