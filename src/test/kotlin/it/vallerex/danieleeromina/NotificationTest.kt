/*
 * Checks the background work that reads notices from topics and posts them as notifications.
 * Notices are published to topics through StandIn before the app starts. MainActivity then
 * schedules the unique work named dernotif, and the tests read what NotificationManager holds and
 * the state of that work. A notice is JSON keyed by language, with a title and a content. Only
 * well-formed notices in a usable language, on the general topic or on the topic that fits the
 * guest's attendance answer, become notifications. The notification permission is granted before
 * each test.
 */
package it.vallerex.danieleeromina

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.android.volley.VolleyError
import com.sun.net.httpserver.HttpServer
import it.vallerex.danieleeromina.entities.NtfyMessage
import it.vallerex.danieleeromina.networking.NtfySubscriptionNet
import it.vallerex.danieleeromina.entities.Presence
import it.vallerex.danieleeromina.utils.SharedPreferencesManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

class NotificationTest : AppTest() {
    /**
     * Returns StandIn's reply to the publish call; the malformed-line test embeds that reply as a
     * line of its own body.
     */
    private fun publish(topic: String, message: String) = StandIn.call("POST", "/ntfy/$topic", message)
    private fun notice(language: String, title: String, content: String = "About $title") =
        JSONObject().put(language, JSONObject().put("title", title).put("content", content)).toString()
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    /**
     * single() requires exactly one work item under the unique name, and get() blocks until
     * WorkManager answers.
     */
    private fun work() = WorkManager.getInstance(app).getWorkInfosForUniqueWork("dernotif").get().single()
    private fun titles() = notifications().map { it.extras.getString(Notification.EXTRA_TITLE) }.toSet()

    @Before
    fun allowNotifications() = shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)

    @Test
    fun theScheduledWorkerPostsANotificationForEachNoticeOfTheGeneralTopicAndTheGuestsTopic() {
        // With no attendance answer stored, the notices on Config.NTFY_DNR_TOPIC are read and the
        // one on Config.NTFY_WILLBETHERE_TOPIC is not, so three of the four post.
        publish(Config.NTFY_GENERAL_TOPIC, notice("en", "Welcome"))
        publish(Config.NTFY_GENERAL_TOPIC, notice("es", "Bienvenidos"))
        publish(Config.NTFY_DNR_TOPIC, notice("en", "Please answer"))
        publish(Config.NTFY_WILLBETHERE_TOPIC, notice("en", "See you"))
        login("LUCA02")
        startMain()
        waitFor("notifications") { notifications().size == 3 }
        assertEquals(setOf("Welcome", "Bienvenidos", "Please answer"), titles())
        assertEquals("About Welcome", notifications().first { it.extras.getString(Notification.EXTRA_TITLE) == "Welcome" }
            .extras.getString(Notification.EXTRA_TEXT))
        // Tapping any of the notifications must reopen MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(notifications()[0].contentIntent).savedIntent.component!!.className)
        // Back in ENQUEUED with no run attempt counted means the run ended in success rather than
        // a retry.
        waitFor("work done") { work().state == WorkInfo.State.ENQUEUED }
        assertEquals(0, work().runAttemptCount)
    }

    @Test
    fun aFailedPollKeepsTheLastCheckAndTheWorkIsRetried() {
        login("LUCA02")
        StandIn.stop()
        startMain()
        // A failed fetch leads to a retry: the work returns to ENQUEUED with one attempt counted,
        // and the time of the last check stays at 0.
        waitFor("retry") { work().state == WorkInfo.State.ENQUEUED && work().runAttemptCount == 1 }
        assertEquals(0L, SharedPreferencesManager.loadLocalSettingsLastNotificationCheck(app))
    }

    @Test
    fun aMalformedLineOfTheNoticeServiceIsSkipped() {
        // A local HTTP server on a free port answers with an HTML line followed by the line
        // StandIn returned for a published message. getItems must skip the first line and parse
        // the second. A length of 0 makes the response chunked, so the body can be written without
        // knowing its size.
        val portal = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                exchange.sendResponseHeaders(200, 0)
                exchange.responseBody.use { it.write("<html>Wi-Fi login</html>\n${publish(Config.NTFY_GENERAL_TOPIC, "Hello")}\n".toByteArray()) }
            }
            start()
        }
        var messages: List<String>? = null
        NtfySubscriptionNet(app).getItems("http://127.0.0.1:${portal.address.port}/", object : NtfySubscriptionNet.OnItemsObtainedListener {
            override fun OnError(error: VolleyError) = fail(error.toString())
            override fun OnItemsObtained(items: List<NtfyMessage>) { messages = items.map { it.message } }
        })
        waitFor("messages") { messages != null }
        portal.stop(0)
        assertEquals(listOf("Hello"), messages)
    }

    @Test
    fun noticesNotJsonWithoutEitherLanguageOrWithoutTitleOrContentOrOfTheOtherAnswerPostNothing() {
        // The messages are, in order: not JSON, French only, an empty title, an empty content, a
        // language mapped to a plain string, and a valid notice. Only the last should post.
        for (message in listOf("Dinner at eight", notice("fr", "Bonjour"), notice("en", ""), notice("en", "No content", ""),
                JSONObject().put("en", "Plain").toString(), notice("en", "Valid"))) {
            publish(Config.NTFY_GENERAL_TOPIC, message)
        }
        publish(Config.NTFY_WILLBETHERE_TOPIC, notice("en", "See you"))
        publish(Config.NTFY_WILLNOTBETHERE_TOPIC, notice("en", "We will miss you"))
        publish(Config.NTFY_DNR_TOPIC, notice("en", "Please answer"))
        login("LUCA02")
        // With a yes answer stored, the willbethere topic applies and the willnotbethere and DNR
        // topics do not, leaving the valid notice and "See you".
        SharedPreferencesManager.savePresence(app, Presence(true, ""))
        startMain()
        waitFor("notifications") { notifications().size == 2 }
        // The extra settle lets a late third notification reach the set before it is compared.
        settle(500)
        assertEquals(setOf("Valid", "See you"), titles())
    }

    @Test
    fun onlyNoticesNewerThanTheLastCheckPost() {
        publish(Config.NTFY_GENERAL_TOPIC, notice("en", "Old"))
        // Each sleep keeps more than a second between a publish and the saved check time. This
        // puts the old notice before that time and the new one after it, even at one-second
        // precision.
        Thread.sleep(1100)
        login("LUCA02")
        SharedPreferencesManager.saveLocalSettingsLastNotificationCheck(app, System.currentTimeMillis())
        Thread.sleep(1100)
        publish(Config.NTFY_GENERAL_TOPIC, notice("en", "New"))
        startMain()
        waitFor("notification") { notifications().isNotEmpty() }
        settle(500)
        assertEquals(setOf("New"), titles())
    }
}
