/*
 * Records one user's like of a gallery item and reads and writes it with snake_case keys. The
 * second constructor makes a like with id 0 and the current time.
 */
package it.vallerex.danieleeromina.entities

import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject

class Like : Jsonable {
    val id: Int
    val galleryId: Int
    val userId: Int
    val created: Date

    constructor(jo: JSONObject) {
        id = jo.getInt("id")
        galleryId = jo.getInt("gallery_id")
        userId = jo.getInt("user_id")
        // Uses the same date pattern as toJson below and as GalleryItem, so serialized likes parse
        // back here.
        created = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jo.getString("created"))
    }

    constructor(galleryId: Int, userId: Int) {
        id = 0
        this.galleryId = galleryId
        this.userId = userId
        created = Date()
    }

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("id", id)
        json.put("gallery_id", galleryId)
        json.put("user_id", userId)
        json.put("created", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(created))
        return json
    }
}
