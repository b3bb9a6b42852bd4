/*
 * Parses a map point from JSON with a name, description, coordinates, type and time. All six keys
 * are required, and no serializer is provided.
 */
package it.vallerex.danieleeromina.entities

import org.json.JSONObject

class MapPlace(jo: JSONObject) {
    var name: String
    var descr: String
    var lat: Double
    var lon: Double
    var type: String
    var time: String

    init {
        name = jo.getString("name")
        descr = jo.getString("descr")
        lat = jo.getDouble("lat")
        lon = jo.getDouble("lon")
        type = jo.getString("type")
        time = jo.getString("time")
    }
}
