/*
 * Parses every entry of "localized" into a LocalizedGenericDynamicContent, keyed by locale id, and
 * reads a required version. toJson writes both back in the same shape.
 */
package it.vallerex.danieleeromina.entities

import java.util.HashMap
import org.json.JSONObject

class GenericDynamicContent(wgJo: JSONObject) : Jsonable {
    val localized = HashMap<String, LocalizedGenericDynamicContent>();
    val version: Int

    init {
        val jo = wgJo.getJSONObject("localized");
        // Every value under "localized" must be an object, or getJSONObject throws. An empty
        // object leaves the map empty.
        for (localeId in jo.keys()) {
            val localeJo = jo.getJSONObject(localeId)
            localized[localeId] = LocalizedGenericDynamicContent(localeJo)
        }
        version = wgJo.getInt("version")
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
