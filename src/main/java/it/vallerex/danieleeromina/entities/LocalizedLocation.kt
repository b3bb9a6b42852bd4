/*
 * Describes a place in one locale with a name, text, picture and coordinates. It also builds links
 * from these: a picture URL, a geo: URI labelled with the name, and a Google Maps search URL.
 */
package it.vallerex.danieleeromina.entities

import android.net.Uri
import it.vallerex.danieleeromina.Config
import org.json.JSONObject

class LocalizedLocation(jo: JSONObject) : Jsonable{
    val name: String
    val content: String
    val picture: String
    /**
     * Always holds two entries: index 0 is latitude and index 1 is longitude. The init block reads
     * them in that order, and toJson and both URI builders rely on it.
     */
    val coordinates: Array<Double>

    init {
        name = jo.getString("name")
        content = jo.getString("content")
        picture = jo.getString("picture")
        coordinates = arrayOf(
            jo.getJSONObject("coordinates").getDouble("lat"),
            jo.getJSONObject("coordinates").getDouble("lon")
        )
    }

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("name", name);
        json.put("content", content);
        json.put("picture", picture);

        val coordsJo = JSONObject()
        coordsJo.put("lat", coordinates[0])
        coordsJo.put("lon", coordinates[1])
        json.put("coordinates", coordsJo);

        return json;
    }

    fun getPictureUrl(): String {
        if (picture.startsWith("http")) return picture
        return Config.MEDIA_BASE_URL + "/static/media/" + picture
    }

    fun getGeoUri(): Uri {
        val lat: Double = coordinates[0]
        val lon: Double = coordinates[1]
        // The name goes unencoded into the parenthesized label. For lat 45.0 and lon 9.5 this
        // gives "geo:45.0,9.5?q=45.0,9.5(name)".
        return Uri.parse("geo:$lat,${lon}?q=${lat},${lon}($name)");
    }
    fun getGoogleMapsUri(): Uri {
        // Passes "lat,lon" as the query of the Maps search URL.
        return Uri.parse("https://www.google.com/maps/search/?api=1&query=${coordinates[0]},${coordinates[1]}");
    }
}
