/*
 * Builds and runs a streaming audio recognition session. The companion factory loads a signature
 * generator, allocates a ring buffer of audio chunks, puts a signature producer over that buffer,
 * and picks a remote or local recognizer from the catalog's runtime type. matchStream copies each
 * incoming chunk into the next ring-buffer slot, publishes it and starts the producer.
 * recognitionResults loops over matches from the streaming matcher, filters them and launches a
 * delayed timeline flow for each one. Its output is merged with the empty-audio errors that
 * matchStream emits, so createSession must finish before either method is used.
 */
package app.recognition.stream

import android.util.Log
import app.platform.ClientConfigProvider
import app.platform.PlatformInfo
import app.recognition.CatalogException
import app.recognition.filter.MatchRemover
import app.recognition.local.SearchSession
import app.recognition.local.engine.LocalRecognitionClient
import app.recognition.local.engine.LocalRecognizer
import app.recognition.local.result.LocalResultMapper
import app.recognition.mapping.FirstItemReducer
import app.recognition.session.RecognitionRunner
import app.recognition.session.StreamingSessionMatcher
import app.match.timeline.MatchFlowFactory
import app.match.timeline.MatchFlowProvider
import app.match.timeline.UnmatchedEventFilter
import app.jalvito.Catalog
import app.jalvito.CoreError
import app.jalvito.MatchFailureReason
import app.jalvito.MatchResult
import app.jalvito.MatchResult.Match
import app.jalvito.MatchResult.MatchError
import app.jalvito.Outcome
import app.jalvito.Outcome.SessionFailure
import app.jalvito.Outcome.SessionSuccess
import app.jalvito.RecognitionError
import app.jalvito.MatchException
import app.jalvito.RecognitionSession as JalviToRecognitionSession
import app.jalvito.AudioSampleRate
import app.jalvito.StreamMatcher
import app.jalvito.TimeBounds
import app.signature.SignatureCoreLoader
import app.logging.LogConfig
import catalog.mapping.ArtworkUrlMapper
import catalog.mapping.CatalogErrorMapper
import catalog.mapping.ResponseMapper
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.yield
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flowOf
import recognition.session.RandomSessionIdProvider
import recognition.client.ShazamBaseUrlProvider
import recognition.client.MappedRecognizer
import recognition.client.ShazamRecognitionClient
import recognition.client.config.ClientConfig
import recognition.client.config.DeviceConfiguration
import recognition.client.storefront.StoreFrontProvider
import recognition.client.mapping.MatchErrorMapper
import recognition.client.mapping.MatchResultValidator
import recognition.client.mapping.RecognitionErrorMapper
import recognition.client.mapping.ResponseMatchMapper

/**
 * Holds the collaborators that createSession wires together; catalog overrides the interface's
 * member, and the three function parameters are called for every Match produced.
 */
class RecognitionSession(
    override val catalog: TimeBounds,
    val ringBuffer: RingBuffer<AudioChunk>,
    val arrayCopyUtil: ArrayCopyOperation,
    val signatureProducer: SignatureProducer,
    val streamingSessionMatcher: StreamingSessionMatcher,
    val timelineFactory: (Match) -> MatchFlowProvider,
    val filterTimeRangedMatch: (Match) -> Match,
    val filterFrequencySkewedMatch: (Match) -> Match,
) : JalviToRecognitionSession {

    internal companion object FACTORY {
        /**
         * Returns SessionFailure when the signature core fails to load or the ring buffer cannot
         * be allocated, but throws CatalogException when the catalog type is unsupported.
         */
        suspend fun createSession(
            catalog: TimeBounds,
            sampleRate: AudioSampleRate,
            chunkSize: Int,
        ): Outcome<RecognitionError, JalviToRecognitionSession> {
            // The generator is loaded on Dispatchers.Default, and a failure outcome from the
            // loader is returned to the caller unchanged.
            val signatureGenerator = when (val newSignatureGeneratorOutcome =
                withContext(Dispatchers.Default) { SignatureCoreLoader(sampleRate).load() }) {
                is SessionFailure -> return newSignatureGeneratorOutcome
                is SessionSuccess -> newSignatureGeneratorOutcome.value
            }
            // The slot count below uses integer division, so with a rate of 48000 and a chunkSize
            // of 4096 the buffer gets 288000 / 4096 = 70 slots.
            val bufferSize = sampleRate.sampleRate * 6
            // runCatching catches every Throwable, so OutOfMemoryError and coroutine cancellation
            // both land here and must be sorted out below.
            val ringBufferResult = runCatching {
                withContext(Dispatchers.Default) {
                    RingBuffer(
                        object : ElementFactory<AudioChunk> {
                            override fun create(): AudioChunk {
                                return AudioChunk(chunkSize)
                            }
                        },
                        bufferSize / chunkSize,
                    )
                }
            }
            if (ringBufferResult.isFailure) {
                val throwable = ringBufferResult.exceptionOrNull()!!
                // Cancellation is rethrown so that a cancelled caller is not reported as a core
                // loading error.
                if (throwable is CancellationException) {
                    throw throwable
                }
                // Only an allocation OutOfMemoryError maps to OUT_OF_MEMORY; every other throwable
                // maps to ERROR_LOADING_SHAZAM_CORE.
                val coreError = if (throwable is OutOfMemoryError) {
                    CoreError.OUT_OF_MEMORY
                } else {
                    CoreError.ERROR_LOADING_SHAZAM_CORE
                }
                return SessionFailure(
                    RecognitionError(
                        coreError,
                        throwable,
                    ),
                )
            }
            val ringBuffer = ringBufferResult.getOrThrow()
            // The buffer is marked started, its write index is reset so that the first matchStream
            // call reserves index 0, and its generation is advanced before any reader is attached.
            ringBuffer.started = true
            ringBuffer.writeIndex.set(0L)
            ringBuffer.generation += 1L
            val ringBufferReader = RingBufferReader(ringBuffer)
            // The processor gets its own single-thread executor, so signature work runs on one
            // dedicated thread.
            val executorService = Executors.newSingleThreadExecutor()
            val audioStreamProcessor = AudioStreamProcessor(
                executorService,
                signatureGenerator,
                ringBufferReader,
                catalog,
            )
            // A searchable catalog is prepared here, before any recognizer that queries it is
            // built.
            if (catalog is SearchSession) {
                catalog.prepareForRecognition()
            }
            val signatureProducer: SignatureProducer = audioStreamProcessor
            val arrayCopyUtil = ArrayCopier

            // The first matching branch wins, so a catalog that is both a Catalog and a
            // StreamMatcher gets the remote recognizer.
            val matchableRecognizer = when (catalog) {
                is Catalog -> {
                    val developerTokenProvider = catalog.developerTokenProvider
                    val locale = catalog.locale
                    val deviceConfiguration = DeviceConfiguration(
                        PlatformInfo,
                        locale,
                    )
                    val baseUrlProvider = ShazamBaseUrlProvider()

                    val clientConfigProvider = ClientConfigProvider
                    val clientConfig: ClientConfig = clientConfigProvider.config()
                    val storeFrontProvider = StoreFrontProvider(
                        deviceConfiguration,
                        clientConfig,
                    )
                    val client = ShazamRecognitionClient(
                        baseUrlProvider,
                        developerTokenProvider,
                        storeFrontProvider,
                        CatalogErrorMapper,
                    )

                    val responseMapper = ResponseMapper(ArtworkUrlMapper)
                    MappedRecognizer(
                        client,
                        responseMapper,
                        RecognitionErrorMapper,
                    )
                }

                is StreamMatcher -> {
                    // A StreamMatcher is accepted only when it is also a SearchSession, because
                    // the local client is built over that search session.
                    if (catalog is SearchSession) {
                        val dispatcher = Dispatchers.Default
                        LocalRecognizer(
                            LocalRecognitionClient(catalog, dispatcher),
                            LocalResultMapper,
                            RecognitionErrorMapper,
                        )
                    } else {
                        throw CatalogException("Custom catalog not a Local Searcher")
                    }
                }

                else -> {
                    throw CatalogException("Unsupported Catalog")
                }
            }
            val matchResultValidator = MatchResultValidator()
            val responseMatchMapper = ResponseMatchMapper(matchResultValidator)
            // Fully qualified because this class has the same simple name.
            val retryMatcher = app.recognition.session.RecognitionSession(
                signatureGenerator,
                matchableRecognizer,
                responseMatchMapper,
                MatchErrorMapper,
                RandomSessionIdProvider,
                catalog,
            )
            // The runner takes signatures from the producer and runs them through the session, and
            // recognitionResults pulls its matches from it.
            val streamingSessionMatcher = RecognitionRunner(
                catalog,
                retryMatcher,
                signatureProducer,
                Dispatchers.Default,
            )

            val matchFlowFactory = MatchFlowFactory()
            val firstItemReducer1 = FirstItemReducer()
            val unmatchedEventFilter = UnmatchedEventFilter(firstItemReducer1)
            // Each filter gets its own FirstItemReducer instance rather than sharing the one
            // above.
            val firstItemReducer = FirstItemReducer()
            val matchRemover = MatchRemover(firstItemReducer)
            return SessionSuccess(
                RecognitionSession(
                    catalog,
                    ringBuffer,
                    arrayCopyUtil,
                    signatureProducer,
                    streamingSessionMatcher,
                    matchFlowFactory,
                    unmatchedEventFilter,
                    matchRemover,
                ),
            )
        }
    }

    /**
     * With no replay, emissions reach only current collectors, and DROP_LATEST with one spare slot
     * keeps tryEmit from ever suspending matchStream.
     */
    private val resultFlow = MutableSharedFlow<MatchResult>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_LATEST,
    )

    /**
     * Stops the producer when the session is garbage collected.
     */
    protected fun finalize() {
        signatureProducer.stop()
    }

    override fun matchStream(
        audioData: ByteArray,
        length: Int,
        streamTime: Long,
    ) {
        // An empty array is reported as an error through resultFlow, and nothing is written to the
        // ring buffer.
        if (audioData.isEmpty()) {
            resultFlow.tryEmit(
                MatchError(
                    MatchException(
                        MatchFailureReason.PROVIDED_EMPTY_AUDIO_DATA,
                        null,
                    ),
                    null,
                ),
            )
            return
        }
        // getAndIncrement gives each call its own index, even when calls come from several
        // threads.
        val index = ringBuffer.writeIndex.getAndIncrement()
        try {
            val chunk = ringBuffer.slotAt(index)
            arrayCopyUtil.copyBytes(
                audioData,
                0,
                chunk.data,
                0,
                length,
            )
            chunk.length = length
            chunk.timestamp = streamTime
        } catch (e: InterruptedException) {
            // Reset interruption state
            Thread.currentThread().interrupt()
        } finally {
            // Publishing sits in finally, so a reserved index is published even when the copy is
            // interrupted.
            ringBuffer.publish()
        }
        // The producer is started after every chunk and is passed false each time.
        signatureProducer.start(false)
    }

    override fun recognitionResults(): Flow<MatchResult> {
        // This job reference lives across loop iterations, so each new match can cancel the
        // delayed flow of the match before it.
        var delayedResultJob: Job? = null
        val flow = channelFlow {
            // Yields once before blocking on the first match so that other coroutines can run
            // first.
            yield()
            var next = streamingSessionMatcher.nextMatch()
            while (true) {
                // Only one delayed timeline runs at a time; a newer result always cancels the
                // older one, even when the newer result is not a Match.
                delayedResultJob?.cancel()
                val match = next
                delayedResultJob = launch {
                    if (match is Match) {
                        // Delayed results are sent into the same channel as the direct results,
                        // and each one is logged when logging is enabled.
                        timelineFactory(match).play().collect {
                            if (LogConfig.enabled) {
                                Log.i("JalviTo", "Delayed MatchResult")
                            }
                            send(it)
                        }
                    }
                }
                // A Match passes through the time-range filter first and then the frequency-skew
                // filter; any other result is sent unchanged.
                val matchResult = if (next is Match) {
                    val timeRangeMatch = filterTimeRangedMatch(next)
                    val frequencySkewedMatch = filterFrequencySkewedMatch(timeRangeMatch)
                    frequencySkewedMatch
                } else {
                    next
                }
                send(matchResult)
                // The producer is flushed after every sent result, before the next match is
                // requested.
                signatureProducer.flush()
                yield()
                next = streamingSessionMatcher.nextMatch()
            }
        }
        // flattenMerge(2) collects the error flow and the match loop at the same time, so neither
        // waits for the other to finish.
        return flowOf(resultFlow, flow).flattenMerge(2)
    }
}
