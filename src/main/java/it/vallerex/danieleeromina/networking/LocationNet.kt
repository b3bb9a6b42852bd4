package it.vallerex.danieleeromina.networking

import android.content.Context
import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.entities.Location
import org.json.JSONObject

/**
 * This class allows to make a network connection to obtain location data from the server
 */
class LocationNet(context: Context): StaticItemNet<Location>(context) {
    fun getItem(listener: OnItemObtainedListener<Location>) {
        super.getItem(url, listener)
    }
    /**
     * Called by StaticItemNet to turn the JSON response into a Location.
     */
    override fun newItem(jo: JSONObject): Location {
        return Location(jo)
    }

    companion object {
        val TAG = LocationNet::class.java.simpleName
        /**
         * Built once from the configured base URL and the location endpoint.
         */
        val url = Config.API_BASE_URL + Config.STATIC_ENDPOINT_LOCATION
    }
}
