/*
 * Holds whether someone will be present, plus free-text notes. It can be built directly or from
 * JSON, and toJson writes the same two keys that the JSON constructor requires.
 */
package it.vallerex.danieleeromina.entities

import org.json.JSONObject

class Presence : Jsonable {
    val willBePresent: Boolean
    val notes: String

    constructor(willBePresent: Boolean, notes: String) {
        this.willBePresent = willBePresent
        this.notes = notes
    }

    constructor(locJo: JSONObject) {
        willBePresent = locJo.getBoolean("willBePresent")
        notes = locJo.getString("notes")
    }

    override fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("willBePresent", willBePresent);
        json.put("notes", notes);
        return json;
    }
}
