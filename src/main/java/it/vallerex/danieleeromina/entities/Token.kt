/*
 * Pairs an auth token with its user, parsed from JSON and written back in the same shape, with the
 * user nested as a JSON object.
 */
package it.vallerex.danieleeromina.entities

import org.json.JSONObject

class Token(jo: JSONObject) : Jsonable {
    val userId: Int
    val user: User
    val token: String

    override fun toJson(): JSONObject {
        val jo = JSONObject()
        jo.put("userId", userId)
        jo.put("user", user.toJson())
        jo.put("token", token)
        return jo
    }

    /**
     * The vals are assigned here rather than where they are declared; the nested "user" object is
     * parsed by User.
     */
    init {
        userId = jo.getInt("userId")
        val userjo = jo.getJSONObject("user")
        user = User(userjo)
        token = jo.getString("token")
    }
}
