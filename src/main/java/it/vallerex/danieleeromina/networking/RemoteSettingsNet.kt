/*
 * Loads the remote settings through StaticItemNet: getItem supplies the fixed settings URL, and
 * newItem wraps the received JSON in a RemoteSettings.
 */
package it.vallerex.danieleeromina.networking

import android.content.Context
import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.entities.RemoteSettings
import org.json.JSONObject

class RemoteSettingsNet(context: Context): StaticItemNet<RemoteSettings>(context) {
    fun getItem(listener: OnItemObtainedListener<RemoteSettings>) {
        super.getItem(url, listener)
    }
    override fun newItem(jo: JSONObject): RemoteSettings {
        return RemoteSettings(jo)
    }

    companion object {
        val TAG = RemoteSettingsNet::class.java.simpleName
        /**
         * Joined once from the base URL and the settings endpoint.
         */
        val url = Config.API_BASE_URL + Config.STATIC_ENDPOINT_SETTINGS
    }
}
