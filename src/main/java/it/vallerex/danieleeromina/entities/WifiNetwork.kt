/*
 * Holds a Wi-Fi network's SSID and password, read from and written to JSON under the same two
 * keys.
 */
package it.vallerex.danieleeromina.entities

import org.json.JSONObject

class WifiNetwork(jo: JSONObject) : Jsonable {
    val ssid = jo.getString("ssid")
    val password = jo.getString("password")

    override fun toJson(): JSONObject {
        val jo = JSONObject()
        jo.put("ssid", ssid)
        jo.put("password", password)
        return jo
    }

}
