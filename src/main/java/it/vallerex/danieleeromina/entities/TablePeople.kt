/*
 * Holds a person's name and surname read from JSON; if either key is missing, the constructor
 * throws.
 */
package it.vallerex.danieleeromina.entities

import org.json.JSONObject

class TablePeople(jo: JSONObject){
    val name = jo.getString("name")
    val surname = jo.getString("surname")
}
