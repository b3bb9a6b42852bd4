/*
 * Fetches a newline-delimited stream of JSON messages with an HTTP GET and turns it into a list of
 * NtfyMessage objects. getItems queues a StringRequest on this instance's own Volley queue. On
 * success the body is split into lines, each non-blank line is parsed, and the list goes to
 * OnItemsObtained; a Volley failure goes to OnError instead.
 */
package it.vallerex.danieleeromina.networking

import android.content.Context
import android.util.Log
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import it.vallerex.danieleeromina.entities.NtfyMessage
import org.json.JSONException
import org.json.JSONObject

/**
 * This class allows to subscribe to ntfy.sh and to get all new notifications
 */
class NtfySubscriptionNet(val context: Context, ) {
    val queue: RequestQueue = Volley.newRequestQueue(context)

    fun getItems(url: String, listener: OnItemsObtainedListener) {
        val request = StringRequest(
            Request.Method.GET,
            url,
            { stringResponse ->
                val items = ArrayList<NtfyMessage>()
                // A body holding two JSON lines and a trailing newline splits into three pieces,
                // and the empty last piece is dropped by the blank check below.
                val lines = stringResponse.split("\n")
                for (line in lines) {
                    if(line.trim().isNotEmpty()) {
                        // A malformed line is skipped; the other lines are still passed on.
                        try {
                            val jsonResponse = JSONObject(line)
                            items.add(NtfyMessage(jsonResponse))
                        } catch (e: JSONException) {
                            Log.e(TAG, "Skipping malformed line: $e")
                        }
                    }
                }
                // This is called even when no line could be parsed, in which case the list is
                // empty.
                listener.OnItemsObtained(items)
            },
            { error ->
                listener.OnError(error)
            }
        )
        queue.add(request)
    }

    interface OnItemsObtainedListener {
        fun OnError(error: VolleyError)
        @Throws(JSONException::class)
        fun OnItemsObtained(items: List<NtfyMessage>)
    }

    companion object {
        val TAG = NtfySubscriptionNet::class.java.simpleName
    }
}
