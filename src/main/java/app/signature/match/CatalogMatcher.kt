/*
 * Matches audio samples against a catalog by building a new recognizer from the factory on each
 * match call and delegating to it. create prepares a SearchSession catalog for recognition before
 * building the matcher and always returns SessionSuccess.
 */
package app.signature.match

import app.recognition.CatalogException as RecognitionException
import app.recognition.local.SearchSession
import app.jalvito.AudioSample
import app.jalvito.Catalog
import app.jalvito.MatchResult
import app.jalvito.Matcher
import app.jalvito.Outcome
import app.jalvito.RecognitionError
import java.net.MalformedURLException

class CatalogMatcher(
    override val catalog: Catalog,
    private val matcherProvider: RecognizerFactory
) : Matcher {

    @Throws(RecognitionException::class, MalformedURLException::class)
    override suspend fun match(audioSample: AudioSample): MatchResult {
        return matcherProvider.createRecognizer(catalog).match(audioSample)
    }

    companion object {

        suspend fun create(
            catalog: Catalog,
            matcherProvider: RecognizerFactory
        ): Outcome<RecognitionError, Matcher> {
            // Other catalog types are used as they are.
            if (catalog is SearchSession) catalog.prepareForRecognition()
            return Outcome.SessionSuccess(CatalogMatcher(catalog, matcherProvider))
        }
    }
}
