/*
 * Builds the MatchRecognizer for a catalog, choosing between a remote recognition chain and an
 * on-device search chain by the catalog's runtime type. The remote chain layers a recognition
 * client inside a MappedRecognizer, which maps client results and errors. Its store front is
 * derived from DeviceInfo, the catalog's locale and the client info. The local chain wraps the
 * catalog itself, as a SearchSession, in a LocalRecognitionClient that searches on
 * Dispatchers.Default. Both chains end in a MatchResolver with MatchMapper and MatchErrorMapper,
 * so callers get the same result and error types either way.
 */
package app.recognition

import app.platform.ClientConfigProvider as ClientInfoProvider
import app.platform.PlatformInfo as DeviceInfo
import app.recognition.local.SearchSession
import app.recognition.local.engine.LocalRecognitionClient
import app.recognition.local.engine.LocalRecognizer
import app.recognition.local.result.LocalResultMapper
import catalog.mapping.ArtworkUrlMapper
import catalog.mapping.CatalogErrorMapper
import catalog.mapping.ResponseMapper
import recognition.client.ShazamBaseUrlProvider
import recognition.client.MappedRecognizer
import recognition.client.ShazamRecognitionClient
import recognition.client.config.DeviceConfiguration
import recognition.client.storefront.StoreFrontProvider
import recognition.client.mapping.RecognitionErrorMapper as ErrorResultMapper
import recognition.client.mapping.MatchErrorMapper
import recognition.client.mapping.MatchMapper
import app.signature.match.SampleMatcher as MatchRecognizer
import app.signature.match.MatchResolver
import app.signature.match.RecognizerFactory
import java.net.MalformedURLException
import kotlinx.coroutines.Dispatchers
import app.jalvito.Catalog
import app.jalvito.StreamMatcher
import app.jalvito.TimeBounds

/**
 * Holds no fields, so one instance can serve any number of createRecognizer calls.
 */
class CatalogRecognizerFactory : RecognizerFactory {

    /**
     * Type checks run in order, so a value that is both a Catalog and a StreamMatcher takes the
     * remote chain. A StreamMatcher must also be a SearchSession, else CatalogException is thrown.
     * Any other TimeBounds throws CatalogException as well.
     */
    @Throws(CatalogException::class, MalformedURLException::class)
    override fun createRecognizer(catalog: TimeBounds): MatchRecognizer =
        when (catalog) {
            is Catalog ->
                MatchResolver(
                    recognitionUseCase = MappedRecognizer(
                        recognitionClient = ShazamRecognitionClient(
                            baseUrlProvider = ShazamBaseUrlProvider(),
                            developerTokenProvider = catalog.developerTokenProvider,
                            storeFrontProvider = StoreFrontProvider(
                                deviceConfiguration = DeviceConfiguration(
                                    deviceInfo = DeviceInfo,
                                    locale = catalog.locale
                                ),
                                clientInfoProvider = ClientInfoProvider.config()
                            ),
                            mapNoMatchErrorsToRecognitionClientError = CatalogErrorMapper
                        ),

                        mapResponseBodyToRecognitionResult = ResponseMapper(ArtworkUrlMapper),
                        mapRecognitionClientErrorToRecognitionError = ErrorResultMapper
                    ),

                    mapMatchToMatchedMediaItem = MatchMapper(),
                    mapRecognitionErrorToJalviToMatchException = MatchErrorMapper
                )
            is StreamMatcher ->
                when (catalog) {
                    is SearchSession ->
                        MatchResolver(
                            recognitionUseCase = LocalRecognizer(
                                localRecognitionClient = LocalRecognitionClient(
                                    localSearcher = catalog,
                                    dispatcherDefault = Dispatchers.Default
                                ),

                                mapLocalRecognitionToRecognitionResult = LocalResultMapper,
                                mapRecognitionClientErrorToRecognitionError = ErrorResultMapper
                            ),

                            mapMatchToMatchedMediaItem = MatchMapper(),
                            mapRecognitionErrorToJalviToMatchException = MatchErrorMapper
                        )
                    else ->
                        throw CatalogException("Custom catalog not a Local Searcher")
                }
            else ->
                throw CatalogException("Unsupported Catalog")
        }
}
