/*
 * Parses a table entry from JSON: its label, its count as the server sends it, and the people
 * seated there, built from the "people" array by the init block.
 */
package it.vallerex.danieleeromina.entities

import org.json.JSONObject

class Table(jo: JSONObject) : Jsonable {
    val table = jo.getString("table")
    val count = jo.getInt("count")
    val people = ArrayList<TablePeople>()

    override fun toJson(): JSONObject {
        TODO("Not yet implemented")
    }

    /**
     * Runs after the property initializers above, so people already exists when it is filled; a
     * missing key or non-object element throws JSONException.
     */
    init {
        val tempArray = jo.getJSONArray("people")
        // An empty array gives the range 0..-1, which runs no iterations.
        for (x in 0..tempArray.length() - 1) {
            val person = tempArray.getJSONObject(x)
            people.add(TablePeople(person))
        }
    }

    /**
     * Joins first names only with ", ", for example "Anna, Marco"; returns "" when people is
     * empty.
     */
    fun getPeoplePrintableList(): String {
        var result = ""
        for (person in people){
            if (result.length > 0) result += ", "
            result += person.name
        }
        return result
    }

}
