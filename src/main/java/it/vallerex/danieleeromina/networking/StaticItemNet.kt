/*
 * Provides a shared fetch-and-convert flow for a single object. A subclass passes a URL to getItem
 * and implements newItem. The base class queues a JsonObjectRequest, converts a successful
 * response through newItem, and hands either the result or the Volley error to the listener.
 */
package it.vallerex.danieleeromina.networking

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import it.vallerex.danieleeromina.entities.Jsonable
import org.json.JSONObject

/**
 * This class allows to obtain a static entity from the server, usually in JSONObject format
 */
abstract class StaticItemNet<T: Jsonable>(val context: Context) {
    val queue: RequestQueue = Volley.newRequestQueue(context)

    open fun getItem(url: String, listener: OnItemObtainedListener<T>) {
        val request = JsonObjectRequest(
            Request.Method.GET,
            url,
            null,
            { jsonResponse ->
                listener.OnItemObtained(newItem(jsonResponse))
            },
            { error ->
                listener.OnError(error)
            }
        )
        queue.add(request)
    }

    /**
     * Called from the success callback for each response, and its result is what OnItemObtained
     * receives.
     */
    abstract fun newItem(jo: JSONObject): T

    interface OnItemObtainedListener<T> {
        fun OnError(error: VolleyError)
        fun OnItemObtained(item: T)
    }

    companion object {
        val TAG = StaticItemNet::class.java.simpleName
    }
}
