/*
 * The shared contract for entities that can serialize themselves into a JSONObject.
 */
package it.vallerex.danieleeromina.entities

import org.json.JSONObject

interface Jsonable {
    fun toJson(): JSONObject
}
