/*
 * Parses settings sent by the server. version and the two feature flags are required. appVersion
 * defaults to 9 and rotateToExifData to true when they are absent. Wi-Fi networks are optional on
 * input, but toJson always writes every field, the list included.
 */
package it.vallerex.danieleeromina.entities

import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

class RemoteSettings : Jsonable {
    val version: Int
    val appVersion: Int
    val photoSharingEnabled: Boolean
    val showTableEnabled: Boolean
    val rotateToExifData: Boolean
    val wifiNetworks = ArrayList<WifiNetwork>()

    constructor(jo: JSONObject) {
        version = jo.getInt("version")
        appVersion = jo.optInt("appVersion", 9)
        photoSharingEnabled = jo.getBoolean("photoSharingEnabled")
        showTableEnabled = jo.getBoolean("showTableEnabled")
        rotateToExifData = jo.optBoolean("rotateToExifData", true)

        // Without this key the list stays empty. toJson then writes an empty array, which parses
        // back to the same empty list.
        if (jo.has("wifiNetworks")) {
            val wjo = jo.getJSONArray("wifiNetworks")
            // 0..<length covers indices 0 through length-1, so an empty array adds nothing. Any
            // element that is not an object makes getJSONObject throw.
            for (i in 0..<wjo.length()) {
                val wnjo = wjo.getJSONObject(i)
                wifiNetworks.add(WifiNetwork(wnjo))
            }
        }
    }

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("version", version)
        json.put("appVersion", appVersion)
        json.put("photoSharingEnabled", photoSharingEnabled)
        json.put("showTableEnabled", showTableEnabled)
        json.put("rotateToExifData", rotateToExifData)

        val wArr = JSONArray()
        for (w in wifiNetworks) wArr.put(w.toJson())

        json.put("wifiNetworks", wArr)
        return json;
    }


}
