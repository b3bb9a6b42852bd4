/*
 * Offers the user a set of Wi-Fi networks through a confirmation dialog and then registers them
 * with the system. askToAddWeddingNetworks shows the dialog and, on OK, calls addWeddingNetworks.
 * That method picks a path by API level: network suggestions on Android 10 and later, or saved
 * configurations on older releases, where only the first network is actively connected to. Both
 * methods return early on an empty list.
 */
package it.vallerex.danieleeromina.utils

import android.app.AlertDialog
import android.content.Context
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSuggestion
import android.os.Build
import android.util.Log
import android.widget.Toast
import it.vallerex.danieleeromina.R
import it.vallerex.danieleeromina.entities.WifiNetwork

object WifiUtils {
    const val TAG = "WifiUtils"
    fun askToAddWeddingNetworks(context: Context, networks: List<WifiNetwork>) {
        if (networks.isEmpty()) {
            Log.e(TAG, "Network list is empty: ignoring connection to wifi dialog")
            return
        }
        val builder = AlertDialog.Builder(context, R.style.AlertDialogCustom)
        builder.setMessage(R.string.dialog_wifinetwork_message)
        builder.setTitle(R.string.dialog_wifinetwork_title)
        builder.setPositiveButton(android.R.string.ok) { _, _ ->
            addWeddingNetworks(context, networks)
            Toast.makeText(context, R.string.dialog_wifinetwork_waitplease, Toast.LENGTH_LONG).show()
        }
        builder.setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    fun addWeddingNetworks(context: Context, networks: List<WifiNetwork>) {
        if (networks.isEmpty()) {
            Log.e(TAG, "Network list is empty: ignoring adding wifi connection")
            return
        }
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val suggestionList = ArrayList<WifiNetworkSuggestion>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 api and above
            for (network in networks) {
                val suggestion = WifiNetworkSuggestion.Builder()
                        .setSsid(network.ssid)
                        .setWpa2Passphrase(network.password)
                        .build()
                suggestionList.add(suggestion)
            }
            // An empty list asks the platform to drop every suggestion this app registered
            // earlier, so only the list built above stays registered.
            wifiManager.removeNetworkSuggestions(ArrayList())
            // registering suggestions
            wifiManager.addNetworkSuggestions(suggestionList)
        } else {
            // Android 9 or below API handling
            var useConfig = true // Connect only to the first configuration
            for (network in networks) {
                val conf = WifiConfiguration()
                // WifiConfiguration expects ASCII values in double quotes, so an ssid Home is
                // stored as "Home" with the quotes included; the passphrase is wrapped the same
                // way.
                conf.SSID = String.format("\"%s\"", network.ssid)
                conf.preSharedKey = String.format("\"%s\"", network.password)

                // remember id
                val netId = wifiManager.addNetwork(conf)
                // The flag flips on the first pass, so with three networks all three are added,
                // but only the first is enabled with others disabled and then reconnected to.
                if (useConfig) {
                    useConfig = false
                    wifiManager.disconnect()
                    wifiManager.enableNetwork(netId, true)
                    wifiManager.reconnect()
                }
            }
        }
    }
}
