package it.vallerex.danieleeromina.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.MainActivity
import it.vallerex.danieleeromina.R
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class NotificationUtils(val ctx: Context) {
    companion object {
        private const val TAG: String = "NotificationUtils"
    }

    /**
     * The same id must be used when creating the channel and when building notifications.
     */
    private val CHANNEL_ID = "123"
    /**
     * The counter starts at 0 per instance, so a new instance reuses ids and replaces earlier
     * notifications.
     */
    private var notificationId = 0

    init {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name      = ctx.getString(R.string.channel_name)
            val descText  = ctx.getString(R.string.channel_description)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
                description = descText
            }

            // Register the channel with the system
            val notificationManager: NotificationManager =
                    ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel whose id already exists does not add a second channel, so every
            // new instance can run this.
            notificationManager.createNotificationChannel(channel)
        }
    }

    @Throws(JSONException::class)
    public fun createNotification(content: String) {
        // Start main activity when user clicks on notification
        val intent = Intent(ctx, MainActivity::class.java).apply {
            // Tapping clears any existing task and starts MainActivity fresh.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        // Request code 0 is used every time, so all notifications share one PendingIntent.
        val pendingIntent: PendingIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE)

        val jsonContent = try {
            JSONObject(content)
        } catch (e: JSONException) {
            // Notification is not a json, exit
            Log.e(TAG, "Notification content is not a json!")
            return
        }

        // Check if app localization is supported, if not checks the default one
        val jsonLocalizedContent = when {
            // Expected shape: {"it":{"title":"...","content":"..."}, ...}, keyed by language code;
            // otherwise falls back to the default-locale key.
            jsonContent.has(Locale.getDefault().getLanguage()) -> jsonContent.optJSONObject(Locale.getDefault().getLanguage())
            else -> jsonContent.optJSONObject(Config.STATIC_CONTENT_DEFAULT_LOCALE)
        }

        if(jsonLocalizedContent == null) {
            // No defaut language in notification, exit
            Log.e(TAG, "No supported language in received notification!")
            return
        }

        // optString returns "" for a missing key, so the checks below cover both missing and empty
        // fields.
        val title: String = jsonLocalizedContent.optString("title")
        val text: String = jsonLocalizedContent.optString("content")

        if(title.isEmpty()) {
            Log.e(TAG, "Missing title field in received notification!")
            return
        }

        if(text.isEmpty()) {
            Log.e(TAG, "Missing content field in received notification!")
            return
        }

        // Priority applies only below API 26; from 26 on, the channel importance governs.
        val builder = NotificationCompat.Builder(ctx, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_heart)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)

        with(NotificationManagerCompat.from(ctx)) {
            // notificationId is a unique int for each notification that you must define
            notify(notificationId++, builder.build())
        }
    }
}
