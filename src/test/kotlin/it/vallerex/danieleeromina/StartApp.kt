/*
 * Drives one launch end to end: LoginActivity is built from a launcher intent, an optional code is
 * typed and submitted, and any activity that login starts is rebuilt from its intent as
 * MainActivity. The activity variable is reassigned along the way, so the final drawing shows the
 * last screen reached.
 */
package it.vallerex.danieleeromina

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.widget.EditText
import it.vallerex.danieleeromina.ui.LoginActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (run.sh), not one of the tests: starts the app at its launcher under
 * Robolectric, pointed at the stand-in, logs in with the guest code given in der.code (if any) as a
 * guest types it, and saves a PNG of the screen it reaches.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp-xhdpi")
class StartApp : AppTest() {
    @Test
    fun start() {
        var activity: Activity = Robolectric.buildActivity(LoginActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        val code = System.getProperty("der.code", "")
        if (code.isNotEmpty()) {
            activity.findViewById<EditText>(R.id.login_code).setText(code)
            click(activity, activity.getString(R.string.login_button))
            waitFor("the server's answer") { activity.findViewById<android.view.View>(R.id.loading_screen).visibility != android.view.View.VISIBLE }
            // nextStartedActivity is null when login started nothing, such as after a refused
            // code, and then the login screen is saved.
            shadowOf(activity).nextStartedActivity?.let {
                activity = Robolectric.buildActivity(MainActivity::class.java, it).setup().get()
            }
        }
        // Twenty rounds of advance(100), each with a 50 ms real sleep, take about one second of
        // wall time and let pending work settle before drawing.
        repeat(20) { advance(100); Thread.sleep(50) }
        val root = activity.window.decorView
        // Under the w400dp-h720dp-xhdpi qualifiers, at twice the base density, the bitmap is about
        // 800 by 1440 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screen.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        System.err.println("Screen saved to ${file.path}")
    }
}
