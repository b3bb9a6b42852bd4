/*
 * Generic REST client over Volley for list, get, create and delete. A subclass supplies newItem to
 * turn JSON into T, plus a base URL. Each method appends a fixed PHP script path, sends an
 * AuthenticatedJsonObjectRequest carrying the token, and reports the parsed result or the
 * VolleyError to the matching listener. All requests from one instance go through the single queue
 * made at construction, and Volley delivers callbacks on the main thread.
 */
package it.vallerex.danieleeromina.networking

import android.content.Context
import android.util.Log
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.Volley
import it.vallerex.danieleeromina.entities.Jsonable
import org.json.JSONObject

abstract class AuthenticatedItemNet<T : Jsonable>(val context: Context, val token: String) {
    /**
     * Each instance makes its own queue, so creating several net objects creates several queues.
     */
    val queue: RequestQueue = Volley.newRequestQueue(context)

    interface OnItemObtainedListener<T> {
        fun OnItemObtained(item: T)
        fun OnError(error: VolleyError)
    }

    interface OnItemListObtainedListener<T> {
        fun OnItemListObtained(items: ArrayList<T>?, page: Int, more: Boolean)
        fun OnError(error: VolleyError)
    }

    interface OnItemPostedListener<T> {
        fun OnItemPosted(item: T)
        fun OnError(error: VolleyError)
    }

    interface OnItemDeletedListener<T> {
        fun OnItemDeleted()
        fun OnError(error: VolleyError)
    }

    open fun getList(
            baseUrl: String,
            page: Int,
            listener: OnItemListObtainedListener<T>
    ) {
        // For example, page 2 gives baseUrl + "/read.php?page=2"; the response must hold
        // "records", "page" and "more".
        val url = baseUrl+"/read.php?page="+page
        val request = AuthenticatedJsonObjectRequest(
                token,
                Request.Method.GET,
                url,
                null,
                com.android.volley.Response.Listener { response ->
                    val ja = response.getJSONArray("records")
                    // Shadows the parameter, so the listener gets the page the server reports. A
                    // missing key throws here, and then neither listener method is called.
                    val page = response.getInt("page")
                    val more = response.getBoolean("more")
                    val ret = ArrayList<T>(ja.length())
                    // An empty "records" array yields an empty list, never null.
                    for (i in 0..ja.length() - 1) {
                        val jo = ja.getJSONObject(i)
                        ret.add(newItem(jo))
                    }
                    listener.OnItemListObtained(ret, page, more)
                },
                Response.ErrorListener { error -> listener.OnError(error) }
        )
        queue.add(request)
    }

    open fun getItem(
            baseUrl: String,
            id: Int,
            listener: OnItemObtainedListener<T>
    ) {
        // The id goes in the query string, for example id 5 gives baseUrl + "/get.php?id=5"; the
        // whole response body is parsed as the item.
        val url = baseUrl+"/get.php?id="+id
        val request = AuthenticatedJsonObjectRequest(
                token,
                Request.Method.GET,
                url,
                null,
                com.android.volley.Response.Listener { response ->
                    listener.OnItemObtained(newItem(response))
                },
                Response.ErrorListener { error -> listener.OnError(error) }
        )
        queue.add(request)
    }

    open fun postItem(
            baseUrl: String,
            listener: OnItemPostedListener<T>,
            item: T
    ) {
        // Sends item.toJson() as the body and parses the server's reply as the created item, so
        // the listener receives the server's version rather than the argument.
        val request = AuthenticatedJsonObjectRequest(
                token,
                Request.Method.POST,
                baseUrl+"/create.php",
                item.toJson(),
                com.android.volley.Response.Listener { response ->
                    listener.OnItemPosted(newItem(response))
                },
                Response.ErrorListener { error ->
                    Log.e(TAG, "Unable to post item: "+error)
                    listener.OnError(error)
                }
        )
        queue.add(request)
    }

    open fun deleteItem(
            baseUrl: String,
            listener: OnItemDeletedListener<T>,
            id : Int
    ) {
        // The id travels in the query string, and the response body is ignored on success.
        val request = AuthenticatedJsonObjectRequest(
                token,
                Request.Method.DELETE,
                baseUrl+"/delete.php?id="+id,
                null,
                com.android.volley.Response.Listener {
                    listener.OnItemDeleted()
                },
                Response.ErrorListener { error ->
                    Log.e(TAG, "Unable to delete item: "+error)
                    listener.OnError(error)
                }
        )
        queue.add(request)
    }

    /**
     * Builds one T from a JSON object; it is used for list records, single gets and post replies.
     */
    abstract fun newItem(jo:JSONObject) : T

    companion object {
        val TAG = "AuthenticatedItemNet"
    }
}
