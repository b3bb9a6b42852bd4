/*
 * Reports whether the Google Maps app is installed, treating the package manager's not-found error
 * as absent.
 */
package it.vallerex.danieleeromina.utils

import android.content.Context
import android.content.pm.PackageManager

object PackageUtils {
    fun isGoogleMapsInstalled(context: Context) : Boolean {
        try {
            context.getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }
}
