/*
 * Parses a message event from JSON into an id, a numeric time, the event type, topic, text and
 * priority. Every key is required, so an object missing any of them throws JSONException.
 */
package it.vallerex.danieleeromina.entities

import org.json.JSONObject

class NtfyMessage {
    var id: String
    var time: Long
    var event: String
    var topic: String
    var message: String
    var priority: Int

    constructor(jo: JSONObject) {
        id = jo.getString("id")
        time = jo.getLong("time")
        event = jo.getString("event")
        topic = jo.getString("topic")
        message = jo.getString("message")
        priority = jo.getInt("priority")
    }
}
