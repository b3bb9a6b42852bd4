/*
 * Requests the places endpoint with a GET and passes the raw JSONObject straight to the listener,
 * without building an entity. Each instance owns its own Volley request queue, and errors reach
 * OnError.
 */
package it.vallerex.danieleeromina.networking

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import it.vallerex.danieleeromina.Config
import org.json.JSONObject

class PlacesNet(context: Context) {
    val queue: RequestQueue = Volley.newRequestQueue(context)

    open fun getItem(listener: OnItemObtainedListener) {
        val request = JsonObjectRequest(
            Request.Method.GET,
            url,
            null,
            { jsonResponse ->
                listener.OnItemObtained(jsonResponse)
            },
            { error ->
                listener.OnError(error)
            }
        )
        queue.add(request)
    }
    interface OnItemObtainedListener {
        fun OnError(error: VolleyError)
        fun OnItemObtained(item: JSONObject)
    }

    companion object {
        val TAG = PlacesNet::class.java.simpleName
        /**
         * Built once, when the companion object is initialised, from the configured base URL and
         * the places endpoint.
         */
        val url = Config.API_BASE_URL + Config.STATIC_ENDPOINT_PLACES
    }
}
