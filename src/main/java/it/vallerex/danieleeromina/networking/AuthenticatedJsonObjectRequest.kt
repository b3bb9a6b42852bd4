package it.vallerex.danieleeromina.networking

import com.android.volley.toolbox.JsonObjectRequest
import org.json.JSONObject

/**
 * Volley JSON request that sends the token in an "Authentication" header and asks for JSON via
 * Accept; otherwise it works like JsonObjectRequest.
 */
class AuthenticatedJsonObjectRequest(
        val token: String,
        method: Int,
        url: String,
        jsonRequest: JSONObject?,
        listener: com.android.volley.Response.Listener<JSONObject>,
        errorListener: com.android.volley.Response.ErrorListener
) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {
    override fun getHeaders(): MutableMap<String, String> {
        // Returns a new map holding only these two headers, in place of the parent's; the token is
        // sent exactly as given, with no scheme prefix.
        val params = HashMap<String, String>()
        params["Authentication"] = token
        params["Accept"] = "application/json"
        return params
    }
}
