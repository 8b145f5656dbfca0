/*
 * A Retrofit interface that posts a RequestBody to v1/catalog/{storefront}/match with
 * caller-supplied Authorization, Content-Type and User-Agent headers. It returns the parsed
 * ResponseBody and throws when the call fails.
 */
package recognition.client

import com.shazam.jalvito.internal.catalog.shazam.server.model.RequestBody
import com.shazam.jalvito.internal.catalog.shazam.server.model.ResponseBody
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

internal interface ShazamService {
    @POST("v1/catalog/{storefront}/match")
    suspend fun recognize(
        @Header("Authorization") auth: String,
        @Header("Content-Type") contentType: String,
        @Header("User-Agent") userAgent: String,
        @Path("storefront") storefront: String,
        @Body body: RequestBody,
    ): ResponseBody
}
