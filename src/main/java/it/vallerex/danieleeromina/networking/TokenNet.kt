/*
 * Exchanges a code for a Token by POSTing {"code": code} as JSON to the token create endpoint. The
 * listener is called once per request. It gets either a parsed Token with a null error, or a null
 * token with an Error value chosen from the HTTP status.
 */
package it.vallerex.danieleeromina.networking

import android.content.Context
import android.util.Log
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.entities.Token
import org.json.JSONException
import org.json.JSONObject

/**
 * Send a POST request to obtain a new Token from the given code (barcode or manual code)
 */
class TokenNet(val context: Context) {

    enum class Error {
        USER_NOT_FOUND, OTHER
    }

    val queue: RequestQueue = Volley.newRequestQueue(context)

    @Throws(JSONException::class)
    fun postItem(listener: OnTokenPostCompletedListener, code: String) {
        val jsonBody = JSONObject()
        jsonBody.put("code", code)
        val request = JsonObjectRequest(
            Request.Method.POST,
            Config.API_BASE_URL + Config.API_ENDPOINT_TOKEN + "/create.php",
            jsonBody,
            { jsonResponse ->
                listener.OnTokenPostCompleted(Token(jsonResponse), null)
            },
            { error: VolleyError ->
                Log.e(TAG, "Unable to obtain token: ${error.message}")
                // A 404 reply maps to USER_NOT_FOUND. Timeouts and connection failures carry no
                // networkResponse, so they map to OTHER, like any other status.
                if(error.networkResponse != null && error.networkResponse.statusCode == 404) {
                    listener.OnTokenPostCompleted(null, Error.USER_NOT_FOUND)
                } else {
                    listener.OnTokenPostCompleted(null, Error.OTHER)
                }
            })
        // Each attempt waits TIMEOUT ms, and one retry is allowed. With the default backoff
        // multiplier of 1, the retry timeout is 10000 + 10000 × 1 = 20000 ms.
        request.retryPolicy = DefaultRetryPolicy(TIMEOUT, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        queue.add(request)
    }

    interface OnTokenPostCompletedListener {
        fun OnTokenPostCompleted(item: Token?, error: Error?)
    }

    companion object {
        val TAG = TokenNet::class.java.simpleName
        val TIMEOUT : Int= 10000 //10 seconds
    }
}
