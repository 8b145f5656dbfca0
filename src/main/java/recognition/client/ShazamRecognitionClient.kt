/*
 * Sends an audio signature to the recognition server and returns either the decoded response body
 * or a classified client error. Construction wires Gson with custom adapters into a Retrofit
 * instance whose base URL and HTTP client stay fixed for the object's lifetime. Each recognize
 * call switches to the IO dispatcher, encodes the sample as a base64 data URI, fetches a bearer
 * token and a storefront id, and posts the request. Thrown failures are mapped to error codes by
 * HTTP status, and successful responses that still carry exceptions go to the injected no-match
 * mapper.
 */
package recognition.client

import okhttp3.OkHttpClient
import android.util.Base64
import app.recognition.TagId
import app.jalvito.AudioSample
import app.jalvito.DeveloperTokenProvider
import app.jalvito.Outcome
import com.google.gson.GsonBuilder
import com.shazam.jalvito.internal.catalog.shazam.server.model.Exceptions
import com.shazam.jalvito.internal.catalog.shazam.server.model.RequestBody
import com.shazam.jalvito.internal.catalog.shazam.server.model.ResourcesMusicVideos
import com.shazam.jalvito.internal.catalog.shazam.server.model.ResourcesSongs
import com.shazam.jalvito.internal.catalog.shazam.server.model.ResponseBody
import com.shazam.jalvito.internal.catalog.shazam.server.model.ShazamSongs
import com.shazam.jalvito.internal.catalog.shazam.server.model.Signature
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import recognition.client.CatalogErrorCode.SERVER_ERROR
import recognition.client.CatalogErrorCode.UNAUTHORIZED
import recognition.client.CatalogErrorCode.UNKNOWN
import recognition.client.json.ResourcesMusicVideosAdapter
import recognition.client.json.ResourcesSongsAdapter
import recognition.client.json.ShazamSongsAdapter
import recognition.client.storefront.StoreFrontProvider
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

internal class ShazamRecognitionClient(
	baseUrlProvider: BaseUrlProvider,
	private val developerTokenProvider: DeveloperTokenProvider,
	private val storeFrontProvider: StoreFrontProvider,
	private val mapNoMatchErrorsToRecognitionClientError: (List<Exceptions>) -> RecognitionClientError,
) : RecognitionClient {

	/**
	 * Type hierarchy adapters also apply to subclasses of the registered model types when
	 * responses are converted.
	 */
	var gson = GsonBuilder()
		.registerTypeHierarchyAdapter(ShazamSongs::class.java, ShazamSongsAdapter())
		.registerTypeHierarchyAdapter(ResourcesSongs::class.java, ResourcesSongsAdapter())
		.registerTypeHierarchyAdapter(ResourcesMusicVideos::class.java, ResourcesMusicVideosAdapter())
		.create()

	/**
	 * This is declared after gson because property initializers run in order, so gson is already
	 * set when the converter factory is built.
	 */
	val retrofit: Retrofit = Retrofit.Builder()
		.baseUrl(baseUrlProvider.url)
		.addConverterFactory(GsonConverterFactory.create(gson))
		.client(createHttpClient())
		.build()

	private fun createHttpClient(): OkHttpClient {

		val builder = OkHttpClient.Builder()
		val unit = TimeUnit.SECONDS

		// 30 s for the first timeout, 40 s for the other two
		builder.connectTimeout(30L, unit)
		builder.readTimeout(40L, unit)
		builder.writeTimeout(40L, unit)

		return builder.build()
	}

	override suspend fun recognize(
		audioSample: AudioSample,
		tagId: TagId,
	): Outcome<RecognitionClientError, ResponseBody> {

		// Base64 encoding and the network call both run off the caller's thread.
		return withContext(Dispatchers.IO) {

			val service = retrofit.create(ShazamService::class.java)

			// The signature is sent as a base64 data URI without line breaks
			val signatureData = "data:audio/vnd.shazam.sig;base64," +
				Base64.encodeToString(audioSample.bytes, Base64.DEFAULT)
					.replace("\n", "")

			// The signature is built outside runCatching, so an exception from toBytes propagates
			// instead of becoming a failure outcome.
			val signature = Signature(signatureData)

			// Token and storefront failures are caught here too and become UNKNOWN errors.
			// Cancellation is rethrown in onFailure so it is not reported as an error outcome.
			runCatching {

				val auth = "Bearer ${developerTokenProvider.provideToken().getTokenValue()}"

				val storefront = storeFrontProvider
					.provideStoreFront()
					.id

				val body = RequestBody(signature = signature)

				service.recognize(
					auth = auth,
					contentType = "application/json; charset=utf-8",
					userAgent = "JalviTo/2.0.2 Android",
					storefront = storefront,
					body = body
				)

			}.fold(

				onSuccess = { response ->

					response.toRecognitionResult()
				},

				onFailure = { e ->

					if (e is CancellationException) throw e

					Outcome.SessionFailure(
						when (e) {

							is HttpException -> {

								// Only HTTP status errors are classified: 401 gives UNAUTHORIZED,
								// 503 gives SERVER_ERROR, and 404 gives UNKNOWN.
								RecognitionClientError(

									type = when (e.code()) {

										401 -> UNAUTHORIZED

										in 500..599 -> SERVER_ERROR

										else -> UNKNOWN
									},

									cause = e,
								)
							}

							else -> RecognitionClientError(UNKNOWN, e)
						}
					)
				}
			)
		}
	}

	/**
	 * A response that succeeded over HTTP is still a failure if it lists exceptions, while null
	 * results or null exceptions count as empty and yield success.
	 */
	private fun ResponseBody.toRecognitionResult(): Outcome<RecognitionClientError, ResponseBody> {

		val exceptions = results?.exceptions.orEmpty()

		return if (exceptions.isEmpty()) {

			Outcome.SessionSuccess(this)

		} else {

			Outcome.SessionFailure(mapNoMatchErrorsToRecognitionClientError(exceptions))
		}
	}
}
