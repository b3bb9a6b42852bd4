package it.vallerex.danieleeromina.networking

import android.content.Context
import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.entities.Presence
import org.json.JSONObject

/**
 * This class allows to make a network connection to get the presence list or to post a new presence
 * data from the server
 */
class PresenceNet(context: Context, token: String): AuthenticatedItemNet<Presence>(context, token) {

    /**
     * Posting uses the same endpoint URL that getList reads from.
     */
    fun postItem(listener: OnItemPostedListener<Presence>, item: Presence) {
        super.postItem(Config.API_BASE_URL + Config.API_ENDPOINT_PRESENCE, listener, item)
    }
    fun getList(listener: OnItemListObtainedListener<Presence>) {
        // Sends the call through AuthenticatedItemNet, so the token given to the constructor is
        // used.
        super.getList(Config.API_BASE_URL + Config.API_ENDPOINT_PRESENCE, 1, listener)
    }
    /**
     * Builds one Presence from each JSON object.
     */
    override fun newItem(jo: JSONObject): Presence {
        return Presence(jo)
    }

    companion object {
        val TAG = PresenceNet::class.java.simpleName
    }
}
