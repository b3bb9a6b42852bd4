/*
 * Holds one locale's name, content text and picture reference. All three are required strings in
 * the JSON.
 */
package it.vallerex.danieleeromina.entities

import it.vallerex.danieleeromina.Config
import org.json.JSONObject

class LocalizedGenericDynamicContent(jo: JSONObject) : Jsonable {
    val name: String
    val content: String
    val picture: String

    init {
        name = jo.getString("name")
        content = jo.getString("content")
        picture = jo.getString("picture")
    }

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("name", name);
        json.put("content", content);
        json.put("picture", picture);

        return json;
    }

    fun getPictureUrl(): String {
        // A relative name gets the base URL plus "/static/media/", so "a.jpg" becomes
        // MEDIA_BASE_URL + "/static/media/a.jpg". Values starting with "http" are returned
        // unchanged.
        if (picture.startsWith("http")) return picture
        return Config.MEDIA_BASE_URL + "/static/media/" + picture
    }
}
