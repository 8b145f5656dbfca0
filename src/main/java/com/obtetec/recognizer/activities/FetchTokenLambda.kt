/*
 * Sends a form-encoded POST to spotifyTokenUrl on a single-use Volley queue and suspends the
 * caller until Volley reports back. On success the JSON body's access_token is written to the
 * shared Main.spotifyAccessToken and returned inside SuccessResult. A JSON failure or a network
 * error returns ErrorResult instead, so the declared type is Any and callers must check which
 * result they received.
 */
package com.obtetec.recognizer.activities

import android.util.Log
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONException
import org.json.JSONObject

// Requests an access token, stores it in Main.spotifyAccessToken and yields a SuccessResult or an ErrorResult
internal suspend fun Main.fetchToken(): Any {
        // Every listener branch resumes exactly once, which suspendCoroutine requires; resuming
        // twice would throw.
        return suspendCoroutine{ cont ->

            val spotifyAuthRequest  = object : StringRequest(
                Request.Method.POST,
                spotifyTokenUrl,
                { response ->
                    try {
                        val jsonObject = JSONObject(response)
                        // getString throws JSONException when the key is missing, so a body
                        // without access_token becomes ErrorResult and the stored token is left
                        // unchanged.
                        Main.spotifyAccessToken = jsonObject.getString("access_token")

                        cont.resume(SuccessResult(Main.spotifyAccessToken))
                    } catch (e: JSONException) {
                        cont.resume(ErrorResult(e))
                    }
                },
                { error ->
                    Log.d("TAGD","Error: $error")
                    cont.resume(ErrorResult(error))
                }
            ){
                // The form content type is declared here and again as an explicit header, so both
                // Volley's body type and the sent headers agree.
                override fun getBodyContentType(): String {
                    return "application/x-www-form-urlencoded"
                }
                override fun getHeaders(): MutableMap<String, String> {
                    val headers: MutableMap<String, String> = HashMap()
                    headers["Content-Type"] = "application/x-www-form-urlencoded"
                    return headers
                }
            }
            // Creates a new request queue on every call, which stops once its request has finished.
            val queue = Volley.newRequestQueue(applicationContext)
            queue.addRequestFinishedListener(RequestQueue.RequestFinishedListener<Any> { queue.stop() })
            queue.add(spotifyAuthRequest)

        }



    }
