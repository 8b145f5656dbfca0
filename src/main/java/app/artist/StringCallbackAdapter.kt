/*
 * Adapts one two-argument callback to Volley's success and error listeners: success passes (body,
 * null) and failure passes (null, error).
 */
package app.artist

import com.android.volley.Response
import com.android.volley.VolleyError

class StringCallbackAdapter(
    private val callback: (String?, Throwable?) -> Unit
) : Response.Listener<String>, Response.ErrorListener {

    override fun onResponse(response: String?) {
        callback(response, null)
    }

    override fun onErrorResponse(error: VolleyError?) {
        callback(null, error)
    }
}
