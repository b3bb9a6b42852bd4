/*
 * Tints user badges and turns one letter of a string into a 0–255 color component.
 */
package it.vallerex.danieleeromina.utils

import android.graphics.drawable.Drawable
import android.os.Build
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import it.vallerex.danieleeromina.entities.User
import java.text.Normalizer

object ViewUtils {
    fun colorizeUserBadge(badge: TextView, user: User) {
        val bg: Drawable = DrawableCompat.wrap(badge.background)
        // setTint runs only on API 21 and newer; older versions keep the background's existing
        // color.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bg.setTint(user.getBadgeColor())
        }
    }

    fun getUserBadgeColorComponentFromString(string: String, channel: Int) : Int {
        // Channels past the end of the string give 0, e.g. channel 2 of "Al".
        if(string.length - 1 < channel) {
            return 0;
        }

        val utfUppercaseStr : String = string.toUpperCase()
        val letter = Normalizer
            .normalize(utfUppercaseStr, Normalizer.Form.NFD)
            .replace("\\p{Mn}+".toRegex(), "")
            .get(channel);

        val componentNumber = if(letter <'A') {
            0
        } else if(letter > 'Z') {
            255
        } else {
            // Map on [0,255]
            val Max255 = 255
            val equivalentStartChar = 'A'
            val equivalentUpperChar = 'Z'
            // Example: channel 0 of "Mario" gives 'M', value 12 over range 25, 12/25*255 = 122.4,
            // truncated to 122; an accented 'É' maps like 'E'.
            val value: Float = (letter - equivalentStartChar).toFloat()
            val rangeSize: Float = Math.abs(equivalentUpperChar - equivalentStartChar)+ 0.0f
            (value / rangeSize * Max255).toInt()
        }

        return Math.min(Math.max(componentNumber, 0), 255)
    }
}
