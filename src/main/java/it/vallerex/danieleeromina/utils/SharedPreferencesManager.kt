/*
 * Persists app state in one private SharedPreferences file: entities are stored as JSON strings
 * under fixed keys and rebuilt through their JSONObject constructors on load. Loaders for
 * location, remote settings, places and dynamic content fall back to bundled raw JSON resources
 * when nothing is saved, while token, presence and gallery loaders return null instead. Two flag
 * methods read and flip their flag in one call, and the last-check timestamp carries state between
 * NotificationWorker runs.
 */
package it.vallerex.danieleeromina.utils

import android.content.Context
import it.vallerex.danieleeromina.R
import it.vallerex.danieleeromina.entities.GalleryItem
import it.vallerex.danieleeromina.entities.GenericDynamicContent
import it.vallerex.danieleeromina.entities.Location
import it.vallerex.danieleeromina.entities.Presence
import it.vallerex.danieleeromina.entities.RemoteSettings
import it.vallerex.danieleeromina.entities.Token
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds no instance state; every method sits in the companion and reopens the same file by name,
 * so callers need only a Context.
 */
class SharedPreferencesManager {
    companion object {

        // - - - SP names - - -
        private const val SP_NAME = "der_sp"
        /**
         * Each key holds one value, mostly JSON text; dynamic content uses caller-supplied names
         * as keys in this same file.
         */
        private const val TOKEN_SP_KEY = "token"
        private const val LOCATION_SP_KEY = "location"
        private const val REMOTE_SETTINGS_SP_KEY = "remote_settings"
        private const val PLACES_SP_KEY = "places"
        private const val GALLERY_CACHE_SP_KEY = "gallery_cache"
        private const val PRESENCE_SP_KEY = "presence"
        private const val LOCAL_SETTINGS_FIRSTRUN_SP_KEY = "ls_first_run"
        private const val LOCAL_SETTINGS_PLACESHINTDISPLAYED_SP_KEY = "places_hint_displayed"
        private const val LOCAL_SETTINGS_NOTIFENABLED_SP_KEY = "ls_notifications_enabled"
        private const val LOCAL_SETTINGS_LASTNOTCHECK_SP_KEY = "ls_last_notifications_check"

        // - - - EXTERNAL USE - - -
        fun clear(ctx: Context) {
            // Removing every key also resets the first-run and places-hint flags, so isFirstAppRun
            // and hasPlacesHintBeenDisplayed behave as on a fresh install afterwards.
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.clear()
            // commit writes before returning, unlike apply; its Boolean result is discarded here
            // and in every save below.
            editor.commit()
        }

        fun saveToken(ctx: Context, token: Token) {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString(TOKEN_SP_KEY, token.toJson().toString())
            editor.commit()
        }

        fun loadToken(ctx: Context): Token? {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            // Null when no token was ever saved or after deleteToken; a stored string that is not
            // valid JSON makes JSONObject throw.
            val tokenJsonString = sp.getString(TOKEN_SP_KEY, null) ?: return null
            return Token(JSONObject(tokenJsonString))
        }

        fun deleteToken(ctx: Context) {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.remove(TOKEN_SP_KEY)
            editor.commit()
        }

        fun saveLocation(ctx: Context, l: Location) {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString(LOCATION_SP_KEY, l.toJson().toString())
            editor.commit()
        }

        fun loadLocation(ctx: Context): Location {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            // Nothing saved yet means the bundled default is read and parsed on each call; it is
            // not written back.
            val lJsonString = sp.getString(LOCATION_SP_KEY, null) ?: ctx.resources.openRawResource(
                R.raw.default_json_location).bufferedReader().use { it.readText() }

            return Location(JSONObject(lJsonString))
        }

        fun saveGenericDynamicContent(ctx: Context, gdc: GenericDynamicContent, name: String) {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            val editor = sp.edit()
            // The name is the key itself, so loadGenericDynamicContent must be called with the
            // same name to read this value.
            editor.putString(name, gdc.toJson().toString())
            editor.commit()
        }

        fun loadGenericDynamicContent(ctx: Context, name: String, defaultRes: Int): GenericDynamicContent {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            // defaultRes is a raw resource id whose JSON text is parsed when the name has no saved
            // value.
            val gdcJsonString = sp.getString(name, null) ?: ctx.resources.openRawResource(defaultRes).bufferedReader().use { it.readText() }
            return GenericDynamicContent(JSONObject(gdcJsonString))
        }

        fun savePresence(ctx: Context, p: Presence) {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString(PRESENCE_SP_KEY, p.toJson().toString())
            editor.commit()
        }

        fun loadPresence(ctx: Context): Presence? {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            // Null means no presence was ever chosen; NotificationWorker then polls the DNR topic
            // instead of a yes or no topic.
            val pJson = sp.getString(PRESENCE_SP_KEY, null) ?: return null
            return Presence(JSONObject(pJson))
        }

        fun loadRemoteSettings(ctx: Context): RemoteSettings {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            val rsJsonString = sp.getString(REMOTE_SETTINGS_SP_KEY, null) ?: ctx.resources.openRawResource(R.raw.default_json_remote_settings).bufferedReader().use { it.readText() }
            return RemoteSettings(JSONObject(rsJsonString))
        }

        fun saveRemoteSettings(ctx: Context, rs: RemoteSettings) {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString(REMOTE_SETTINGS_SP_KEY, rs.toJson().toString())
            editor.commit()
        }

        fun loadLocalSettingsLastNotificationCheck(ctx: Context): Long {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            // Milliseconds as saved by NotificationWorker; 0 until a check succeeds, which the
            // worker turns into 0 seconds so every polled message with a positive time is
            // notified.
            return sp.getLong(LOCAL_SETTINGS_LASTNOTCHECK_SP_KEY, 0);
        }

        fun saveLocalSettingsLastNotificationCheck(ctx: Context, lastNotificationCheck: Long) {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putLong(LOCAL_SETTINGS_LASTNOTCHECK_SP_KEY, lastNotificationCheck)
            editor.commit()
        }

        /**
         * Read-then-set: the first call returns false and stores true, so later calls return true
         * until clear.
         */
        fun hasPlacesHintBeenDisplayed(ctx: Context) : Boolean {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            val wasDisplayed = sp.getBoolean(LOCAL_SETTINGS_PLACESHINTDISPLAYED_SP_KEY, false);
            if(!wasDisplayed) {
                val editor = sp.edit()
                editor.putBoolean(LOCAL_SETTINGS_PLACESHINTDISPLAYED_SP_KEY, true)
                editor.commit()
            }
            return wasDisplayed
        }

        /**
         * Same pattern with the opposite default: true only on the first call after install or
         * clear, then false.
         */
        fun isFirstAppRun(ctx: Context) : Boolean {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            val isFirstRun = sp.getBoolean(LOCAL_SETTINGS_FIRSTRUN_SP_KEY, true);
            if(isFirstRun) {
                val editor = sp.edit()
                editor.putBoolean(LOCAL_SETTINGS_FIRSTRUN_SP_KEY, false)
                editor.commit()
            }
            return isFirstRun
        }

        fun saveGalleryCache(ctx: Context, gi: ArrayList<GalleryItem>) {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            val editor = sp.edit()

            // Each item is serialised with its own toJson and the whole list is stored as one JSON
            // array string.
            val giJsonArray = JSONArray()
            for(i in gi.indices) {
                giJsonArray.put(gi[i].toJson())
            }

            editor.putString(GALLERY_CACHE_SP_KEY, giJsonArray.toString())
            editor.commit()
        }

        fun loadGalleryCache(ctx: Context): ArrayList<GalleryItem>? {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            // Null separates no cache from an empty one, which is stored as [] and loads as an
            // empty list.
            val giJsonString = sp.getString(GALLERY_CACHE_SP_KEY, null) ?: return null

            val giA = ArrayList<GalleryItem>()
            val giJsonArray = JSONArray(giJsonString)
            // For an empty array the range is 0..-1, which runs no iterations.
            for(idx in 0..(giJsonArray.length()-1)) {
                giA.add(GalleryItem(giJsonArray.getJSONObject(idx)))
            }

            return giA
        }

        fun savePlaces(ctx: Context, p: JSONObject) {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            val editor = sp.edit()
            editor.putString(PLACES_SP_KEY, p.toString())
            editor.commit()
        }

        fun loadPlaces(ctx: Context): JSONObject {
            val sp = ctx.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
            // Places stay a raw JSONObject, with the bundled default used until savePlaces is
            // called.
            val pJsonString = sp.getString(PLACES_SP_KEY, null) ?: ctx.resources.openRawResource(R.raw.default_json_places).bufferedReader().use { it.readText() }

            return JSONObject(pJsonString)
        }
    }
}
