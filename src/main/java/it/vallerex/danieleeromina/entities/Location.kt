/*
 * Works like GenericDynamicContent but for places. Each locale key under "localized" maps to a
 * LocalizedLocation, and version is required.
 */
package it.vallerex.danieleeromina.entities

import java.util.HashMap
import org.json.JSONObject

class Location(locJo: JSONObject) : Jsonable {

    /**
     * A HashMap keeps no insertion order, so toJson may write the locales in a different order
     * than they arrived.
     */
    val localized = HashMap<String, LocalizedLocation>();
    val version: Int

    init {
        val jo = locJo.getJSONObject("localized");
        for (localeId in jo.keys()) {
            val localeJo = jo.getJSONObject(localeId)
            localized[localeId] = LocalizedLocation(localeJo)
        }
        version = locJo.getInt("version")
    }

    override fun toJson(): JSONObject {
        val localizedJson = JSONObject()
        for ((key, value) in localized) {
            localizedJson.put(key, value.toJson())
        }

        val json = JSONObject()
        json.put("localized", localizedJson)
        json.put("version", version)
        return json;
    }
}
