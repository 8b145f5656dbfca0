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

import app.platform.device.system.info.provider.ClientInfoProvider
import app.platform.device.system.info.provider.DeviceInfo
import app.recognition.local.SearchSession
import app.recognition.local.engine.LocalRecognitionClient
import app.recognition.local.engine.LocalRecognizer
import app.recognition.local.mapping.LocalResultMapper
import catalog.mapping.ArtworkUrlMapper
import catalog.mapping.CatalogErrorMapper
import catalog.mapping.ResponseMapper
import app.recognition.remote.client.GsonFactory
import recognition.client.MappedRecognizer
import recognition.client.ShazamRecognitionClient
import app.recognition.remote.client.config.DeviceConfiguration
import app.recognition.remote.client.config.StoreFrontProvider
import app.recognition.remote.client.mapping.ErrorResultMapper
import app.recognition.remote.client.mapping.MatchErrorMapper
import app.recognition.remote.client.mapping.MatchMapper
import app.signature.match.MatchRecognizer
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
                    recognizer = MappedRecognizer(
                        recognitionClient = ShazamRecognitionClient(
                            gsonFactory = GsonFactory(),
                            developerTokenProvider = catalog.developerTokenProvider,
                            storeFrontProvider = StoreFrontProvider(
                                deviceConfiguration = DeviceConfiguration(
                                    deviceInfo = DeviceInfo,
                                    locale = catalog.locale
                                ),
                                clientInfoProvider = ClientInfoProvider.clientInfo()
                            ),
                            mapError = CatalogErrorMapper
                        ),

                        mapClientResult = ResponseMapper(ArtworkUrlMapper),
                        mapClientError = ErrorResultMapper
                    ),

                    mapResult = MatchMapper(),
                    mapError = MatchErrorMapper
                )
            is StreamMatcher ->
                when (catalog) {
                    is SearchSession ->
                        MatchResolver(
                            recognizer = LocalRecognizer(
                                localRecognitionClient = LocalRecognitionClient(
                                    localSearcher = catalog,
                                    dispatcherDefault = Dispatchers.Default
                                ),

                                mapLocalRecognitionToRecognitionResult = LocalResultMapper,
                                mapRecognitionClientErrorToRecognitionError = ErrorResultMapper
                            ),

                            mapResult = MatchMapper(),
                            mapError = MatchErrorMapper
                        )
                    else ->
                        throw CatalogException("Custom catalog not a Local Searcher")
                }
            else ->
                throw CatalogException("Unsupported Catalog")
        }
}
