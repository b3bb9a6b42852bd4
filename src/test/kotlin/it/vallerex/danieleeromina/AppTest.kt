/*
 * Prepares every Robolectric test of the app. StandIn runs one local HTTP server process on a free
 * port and publishes its address as system properties. AppTest restarts that server and resets
 * library singletons before each test. The helpers then drive the app without a real clock or
 * screen: settle and waitFor move the main looper's clock on in small steps while real time passes
 * for network threads, frame draws the window, and views, shows and click find views by their
 * text.
 */
package it.vallerex.danieleeromina

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import com.squareup.picasso.Picasso
import com.squareup.picasso.PicassoProvider
import it.vallerex.danieleeromina.entities.RemoteSettings
import it.vallerex.danieleeromina.entities.Token
import it.vallerex.danieleeromina.utils.SharedPreferencesManager
import org.json.JSONObject
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.time.Duration

/**
 * The stand-in server of stubs/, run by the tests on one free port: Config reads its address
 * from the system properties set here, before the app first touches Config.
 */
object StandIn {
    /**
     * Computed once, when StandIn is first used. A port briefly opened by ServerSocket(0) is taken
     * as free, and the base and ntfy URLs are written to system properties. If der.baseUrl is
     * already set, that address is reused and nothing else runs.
     */
    val url: String = System.getProperty("der.baseUrl") ?: "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}".also {
        System.setProperty("der.baseUrl", it)
        System.setProperty("der.ntfyBaseUrl", "$it/ntfy/")
        Runtime.getRuntime().addShutdownHook(Thread { stop() })
    }

    /** A fresh server, seeded again from stubs/data.json (one process for the whole JVM). */
    fun restart() {
        stop()
        val process = ProcessBuilder("python3", "stubs/server.py", url.substringAfterLast(':'))
            .redirectErrorStream(true).start()
        // Blocks until the server writes its first output line; because stderr is merged, an error
        // line also ends the wait.
        process.inputStream.bufferedReader().readLine()
        // The process is kept in the JVM-wide system properties rather than in a field, so stop
        // and hold find it from any copy of this object loaded by another class loader.
        System.getProperties()["der.process"] = process
    }

    /**
     * Does nothing when no process is recorded; otherwise it kills the server and waits for it to
     * exit.
     */
    fun stop() {
        (System.getProperties().remove("der.process") as Process?)?.apply { destroyForcibly(); waitFor() }
    }

    /** Holds the server's answers back until called with false, as a slow network would. */
    fun hold(held: Boolean) {
        // Needs a running server, because the cast fails when none is recorded.
        val pid = (System.getProperties()["der.process"] as Process).pid()
        // SIGSTOP freezes the server so requests wait unanswered, and SIGCONT lets it answer them.
        ProcessBuilder("kill", if (held) "-STOP" else "-CONT", pid.toString()).start().waitFor()
    }

    fun call(method: String, path: String, body: String? = null, token: String? = null): String {
        val c = URL(url + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authentication", it) }
        if (body != null) {
            c.doOutput = true
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        // HttpURLConnection throws when the body of an error status is read, so a failing call
        // fails the test.
        return c.inputStream.bufferedReader().use { it.readText() }
    }
}

/** Does the host's part (BUILD-NOTES) before each test, as a phone would, and waits for answers. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: DeRApplication get() = RuntimeEnvironment.getApplication() as DeRApplication

    @Before
    fun startHost() {
        // A fresh server per test, reseeded from its data, then FileProvider's static cache is
        // emptied so its path mapping is built again for this test's application.
        StandIn.restart()
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // Nulling these static singletons makes Picasso, App Startup, WorkManager and the Snackbar
        // manager be built again for this test's application instead of keeping the last one's.
        for ((cls, field) in listOf(Picasso::class.java to "singleton", AppInitializer::class.java to "sInstance",
                WorkManagerImpl::class.java to "sDelegatedInstance", WorkManagerImpl::class.java to "sDefaultInstance",
                Class.forName("com.google.android.material.snackbar.SnackbarManager") to "snackbarManager")) {
            cls.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
        // Setting up these providers runs App Startup's initializers and Picasso's setup again,
        // now that their singletons are null.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "it.vallerex.danieleeromina.androidx-startup")
        Robolectric.setupContentProvider(PicassoProvider::class.java, "it.vallerex.danieleeromina.com.squareup.picasso")
    }

    /** A new token for the guest from the stand-in, as TokenNet obtains it. */
    fun newToken(code: String) = Token(JSONObject(StandIn.call("POST", "/api/token/create.php", """{"code":"$code"}""")))

    /** Logs the guest in at the stand-in and stores the token, as LoginActivity does. */
    fun login(code: String, firstRun: Boolean = false): Token {
        val token = newToken(code)
        app.token = token
        // Unless firstRun is set, isFirstAppRun is called once here, before any screen of the app
        // starts.
        if (!firstRun) SharedPreferencesManager.isFirstAppRun(app)
        return token
    }

    /** Stores settings as if fetched from the server, with the Wi-Fi networks named by their SSIDs. */
    fun saveSettings(version: Int, appVersion: Int = 13, photoSharing: Boolean = true, showTable: Boolean = true,
                     ssids: List<String> = listOf("Hall")) =
        SharedPreferencesManager.saveRemoteSettings(app, RemoteSettings(JSONObject(mapOf(
            "version" to version, "appVersion" to appVersion, "photoSharingEnabled" to photoSharing, "showTableEnabled" to showTable,
            "wifiNetworks" to ssids.map { mapOf("ssid" to it, "password" to "pw-$it") }))))

    fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** The screen that the drawer's navigation shows. */
    fun screen(main: MainActivity) =
        main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment

    /** Lets the app run for a while (its clock and at least as much real time); with an activity, its window draws its frames. */
    fun settle(millis: Long, activity: Activity? = null) {
        // Runs millis / 16 steps and drops the remainder: settle(300) makes 18 steps, that is 288
        // ms of looper clock and at least as much wall time for other threads.
        repeat((millis / 16).toInt()) {
            advance(16)
            activity?.let { frame(it) }
            Thread.sleep(16)
        }
    }

    /** Runs the app, slowly moving its clock on (and drawing the activity's frames), until the condition holds. */
    fun waitFor(what: String = "condition", activity: Activity? = null, condition: () -> Boolean) {
        // The deadline is 15 s of wall time, not looper time; each round moves the looper 10 ms,
        // so a 5 s app timer needs about 500 rounds.
        val end = System.currentTimeMillis() + 15000
        while (System.currentTimeMillis() < end) {
            advance(10)
            activity?.let { frame(it) }
            // The condition is checked after each advance and frame and before sleeping, so a
            // condition that already holds returns after 10 ms of looper time.
            if (condition()) return
            Thread.sleep(10)
        }
        fail("Timed out waiting for $what")
    }

    /** Draws the activity's window once, as a screen's frame does: animations and slides move on. */
    fun frame(activity: Activity) = activity.window.decorView.let {
        // The bitmap is at least 1 by 1 because createBitmap rejects a zero size, which a window
        // not yet laid out has.
        it.draw(Canvas(Bitmap.createBitmap(maxOf(it.width, 1), maxOf(it.height, 1), Bitmap.Config.ARGB_8888)))
    }

    fun advance(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    fun shows(activity: Activity, text: String) =
        views(activity.window.decorView).any { it is TextView && it.isShown && it.text.toString() == text }

    fun click(activity: Activity, text: String) =
        views(activity.window.decorView).first { it is TextView && it.text.toString() == text }.performClick()
}
