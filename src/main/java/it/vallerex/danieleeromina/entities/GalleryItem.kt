/*
 * Models one gallery photo. The first constructor builds it from a server JSON object. The second
 * makes a new local item with id 0, no likes and the current time. toJson writes the same keys
 * back, so a parsed item can be read again. Image paths may be absolute or relative, and getUrl
 * and getThumbUrl turn relative ones into full URLs.
 */
package it.vallerex.danieleeromina.entities

import it.vallerex.danieleeromina.Config
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject

class GalleryItem : Jsonable {
    val id: Int
    val imageUrl: String
    val imageThumbUrl: String
    val author: User
    val likes: Int
    val firstUserLiked: User?
    val description: String
    val created: Date
    var currentUserLike: Like?

    constructor(jo: JSONObject) {
        id = jo.getInt("id")
        imageUrl = jo.getString("imageUrl")
        imageThumbUrl = jo.getString("imageThumbUrl")
        likes = jo.getInt("likes")
        // jot is reused below for the author. Unlike firstUserLiked, the author is required, so
        // getJSONObject throws if it is missing.
        var jot = jo.optJSONObject("firstUserLiked")
        firstUserLiked = if (jot != null) User(jot) else null
        // The server may send the literal string "null" instead of a JSON null
        description =
            if (!jo.isNull("description") && jo.optString("description") != "null") jo.optString("description") else ""
        jot = jo.getJSONObject("author")
        author = User(jot)
        // Any string not matching the pattern makes parse throw ParseException. toJson writes with
        // the same pattern, so the value parses back, but milliseconds are lost.
        created = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(jo.getString("created"))
        currentUserLike = if (jo.optJSONObject("currentUserLike") != null) Like(jo.optJSONObject("currentUserLike")) else null
    }

    constructor(imageUrl: String, imageThumbUrl: String, author: User) {
        id = 0
        this.imageUrl = imageUrl
        this.imageThumbUrl = imageThumbUrl
        this.author = author
        likes = 0
        firstUserLiked = null
        description = ""
        created = Date()
        currentUserLike = null
    }

    fun getUrl(): String {
        // Any value starting with "http", https included, is returned as is. Otherwise it is
        // appended straight to the base URL, so "/x.jpg" becomes MEDIA_BASE_URL + "/x.jpg".
        if (imageUrl.startsWith("http")) return imageUrl
        return Config.MEDIA_BASE_URL + imageUrl
    }

    fun getThumbUrl(): String {
        if (imageThumbUrl.startsWith("http")) return imageThumbUrl
        return Config.MEDIA_BASE_URL + imageThumbUrl
    }

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("id", id)
        json.put("imageUrl", imageUrl)
        json.put("imageThumbUrl", imageThumbUrl)
        json.put("author", author.toJson())
        json.put("likes", likes)
        // When firstUserLiked or currentUserLike is null, put removes the key. The JSON
        // constructor then reads it back as null through optJSONObject.
        json.put("firstUserLiked", firstUserLiked?.toJson())
        json.put("description", description)
        json.put("created", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(created))
        json.put("currentUserLike", currentUserLike?.toJson())
        return json
    }
}
