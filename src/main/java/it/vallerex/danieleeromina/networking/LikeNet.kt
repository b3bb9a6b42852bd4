/*
 * Like client that fixes the like endpoint for creating and deleting likes and builds Like objects
 * from JSON.
 */
package it.vallerex.danieleeromina.networking

import android.content.Context
import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.entities.Like
import org.json.JSONObject

class LikeNet(context: Context, token: String) :
        AuthenticatedItemNet<Like>(context, token) {

    override fun newItem(jo: JSONObject): Like {
        return Like(jo)
    }

    fun postItem(listener: OnItemPostedListener<Like>, item: Like) {
        super.postItem(url, listener, item)
    }

    /**
     * For example, id 7 goes to url + "/delete.php?id=7".
     */
    fun deleteItem(listener: OnItemDeletedListener<Like>, id: Int) {
        super.deleteItem(url, listener, id)
    }

    companion object {
        val TAG = "LikeNet"
        /**
         * Built once from the config constants and shared by post and delete.
         */
        val url = Config.API_BASE_URL+Config.API_ENDPOINT_LIKE
    }
}
