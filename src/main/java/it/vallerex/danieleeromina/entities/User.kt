/*
 * Maps a user record to and from JSON and derives two display values from it: a full picture URL
 * and a badge colour mixed from the name and surname.
 */
package it.vallerex.danieleeromina.entities

import android.graphics.Color
import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.utils.ViewUtils
import org.json.JSONObject

class User(jo: JSONObject) : Jsonable {
    val id = jo.getInt("id")
    val name = jo.getString("name")
    val surname = jo.getString("surname")
    val code = jo.getString("code")
    /**
     * Treats both a JSON null and the literal string "null" as no picture.
     */
    val picture =
            if (jo.isNull("picture") || jo.optString("picture") == "null") null else jo.optString("picture")
    /**
     * A missing or non-boolean "admin" value gives false.
     */
    val admin = jo.optBoolean("admin", false)
    val table = jo.getString("table")

    override fun toJson(): JSONObject {
        val jo = JSONObject()
        jo.put("id", id)
        jo.put("name", name)
        jo.put("surname", surname)
        jo.put("code", code)
        // With a null picture, JSONObject.put removes the key; the constructor still reads that
        // back as null, because isNull is true for a missing key.
        jo.put("picture", picture)
        jo.put("admin", admin)
        jo.put("table", table)
        return jo
    }

    /**
     * Values starting with "http" are returned unchanged; otherwise, for example, "me.jpg" becomes
     * MEDIA_BASE_URL + USER_PICTURE_PATH + "me.jpg".
     */
    fun getPictureUrl(): String? {
        if (picture == null) return null
        if (picture.startsWith("http")) return picture
        return Config.MEDIA_BASE_URL + Config.USER_PICTURE_PATH + picture
    }

    /**
     * Each channel averages the component ViewUtils derives from the name and from the surname for
     * indexes 0, 1 and 2, using integer division; Color.rgb packs the result with full alpha.
     */
    fun getBadgeColor(): Int {
        return Color.rgb(
                (ViewUtils.getUserBadgeColorComponentFromString(name, 0) + ViewUtils.getUserBadgeColorComponentFromString(surname, 0)) / 2,
                (ViewUtils.getUserBadgeColorComponentFromString(name, 1) + ViewUtils.getUserBadgeColorComponentFromString(surname, 1)) / 2,
                (ViewUtils.getUserBadgeColorComponentFromString(name, 2) + ViewUtils.getUserBadgeColorComponentFromString(surname, 2)) / 2
        )
    }
}
