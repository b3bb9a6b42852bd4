/*
 * Unauthenticated client for generic content: it builds GenericDynamicContent from JSON and
 * prefixes relative URLs with the API base before delegating to StaticItemNet.
 */
package it.vallerex.danieleeromina.networking

import android.content.Context
import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.entities.GenericDynamicContent
import org.json.JSONObject

class GenericDynamicContentNet(context: Context) : StaticItemNet<GenericDynamicContent>(context) {

    override fun newItem(jo: JSONObject): GenericDynamicContent {
        return GenericDynamicContent(jo)
    }

    /**
     * For example, relUrl "/about" is sent as API_BASE_URL + "/about".
     */
    override fun getItem(relUrl: String, listener: OnItemObtainedListener<GenericDynamicContent>) {
        super.getItem(Config.API_BASE_URL+relUrl, listener)
    }

    companion object {
        val TAG = "GenericDynamicContentNet"
    }
}
