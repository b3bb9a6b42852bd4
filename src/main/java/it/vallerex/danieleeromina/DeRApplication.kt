/*
 * Keeps the login token and remote settings in shared preferences instead of fields, so each read
 * goes through SharedPreferencesManager and sees the stored value.
 */
package it.vallerex.danieleeromina

import android.app.Application
import it.vallerex.danieleeromina.entities.RemoteSettings
import it.vallerex.danieleeromina.entities.Token
import it.vallerex.danieleeromina.utils.SharedPreferencesManager

class DeRApplication : Application() {
    /**
     * Lives in memory only, so it resets when the process restarts.
     */
    public var askedConnectingToWeddingWifi = false;
    public var token: Token?
        set(value) =
            if (value != null)
                /**
                 * Assigning null deletes the stored token instead of saving null.
                 */
                SharedPreferencesManager.saveToken(this, value)
            else
                SharedPreferencesManager.deleteToken(this)

        get() = SharedPreferencesManager.loadToken(this)
    public val remoteSettings : RemoteSettings
        get() = SharedPreferencesManager.loadRemoteSettings(this)

    fun clearData() = SharedPreferencesManager.clear(this)
}
