/*
 * Drives the login screen under Robolectric and checks how each way in ends. A typed code, a
 * scanned QR result, a view intent with a qr query or a token already held must each finish the
 * screen, start MainActivity and leave the matching guest in app.token. Unknown codes, scans
 * without a usable code and failed requests must keep the screen open. The helpers build and set
 * up LoginActivity, fill the code field and press the button found by its label. The tests then
 * check that the activity finishes and which activity was started next.
 */
package it.vallerex.danieleeromina

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.widget.EditText
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import it.vallerex.danieleeromina.ui.LoginActivity
import it.vallerex.danieleeromina.utils.SharedPreferencesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class LoginTest : AppTest() {
    /**
     * setup() takes the activity through create, start and resume, so its views exist and any
     * login started by the intent is already under way. A null intent starts the screen with no
     * data.
     */
    private fun start(intent: Intent? = null): LoginActivity =
        Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()

    /**
     * Fills the field and then presses the button found by its visible label, which is the same
     * path a guest takes.
     */
    private fun typeCode(activity: LoginActivity, code: String) {
        activity.findViewById<EditText>(R.id.login_code).setText(code)
        click(activity, activity.getString(R.string.login_button))
    }

    /**
     * The start of MainActivity and the stored guest are read only once the activity is finishing.
     * nextStartedActivity consumes the oldest recorded start, so MainActivity must be the first
     * start since the activity was built.
     */
    private fun opensMain(activity: Activity, guest: String) {
        waitFor("main screen") { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(guest, app.token!!.user.name)
    }

    /**
     * nextStartedActivityForResult consumes the recorded starts one at a time, and
     * generateSequence stops at the first null. The result is the start that targets
     * CaptureActivity, or null if there is none. Any starts skipped on the way are lost.
     */
    private fun scanner(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivityForResult }
        .firstOrNull { it.intent.component?.className == CaptureActivity::class.java.name }

    @Test
    fun typedCodeOfAGuestOpensTheMainScreenWithTheTokenStored() {
        val activity = start()
        assertNotNull(activity.findViewById(R.id.login_code))
        typeCode(activity, "LUCA02")
        opensMain(activity, "Luca")
        // The token kept in memory and the one read back from shared preferences must be the same
        // string.
        assertEquals(app.token!!.token, SharedPreferencesManager.loadToken(app)!!.token)
    }

    @Test
    fun unknownOrEmptyCodeShowsNotFoundAndStays() {
        // The empty string must take the same not-found path as an unknown code; it gets no
        // separate validation message.
        for (code in listOf("NOPE99", "")) {
            val activity = start()
            typeCode(activity, code)
            waitFor("not found") { shows(activity, activity.getString(R.string.login_net_notfound_error)) }
            assertFalse(activity.isFinishing)
            assertNull(app.token)
        }
        // Neither case raises an alert dialog, because the Wi-Fi offer belongs to connection
        // failures, as the next test shows.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun unreachableServerShowsGenericErrorAndOffersTheWifiNetworksOncePerRun() {
        // With StandIn stopped, the login is expected to fail with the generic error rather than
        // not-found, and the Wi-Fi dialog is expected to appear.
        StandIn.stop()
        val activity = start()
        typeCode(activity, "LUCA02")
        waitFor("generic error") { shows(activity, activity.getString(R.string.login_net_generic_error)) }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(activity.getString(R.string.dialog_wifinetwork_message), shadowOf(dialog).message)
        // Pressing OK must hand the networks to WifiManager as suggestions. The comparison is
        // against the exact list, so an extra or repeated SSID fails it.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        val wifi = app.getSystemService(WifiManager::class.java)
        waitFor("suggestions") { wifi.networkSuggestions.map { it.ssid } == listOf("Wedding-Guests") }

        // A second LoginActivity in the same run fails in the same way, yet only one dialog has
        // ever been shown. This proves the offer is made once per run, not once per activity.
        val again = start()
        typeCode(again, "LUCA02")
        waitFor("second error") { shows(again, again.getString(R.string.login_net_generic_error)) }
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun magicLinkLogsInOnStartAndWhileOpenButNotWithoutCode() {
        // The qr parameter of the view intent is read at start, so the activity finishes without
        // any typing.
        opensMain(start(Intent(Intent.ACTION_VIEW, Uri.parse("https://wedding.example/join?qr=ANNA01"))), "Anna")
        // Clearing the token stops the earlier login from satisfying the checks that follow.
        app.token = null

        // The controller is kept so that later intents reach this live activity through newIntent.
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        // A link without qr must be ignored. After one second of advanced time the screen is still
        // open, the code field is still shown and no token has been set.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://wedding.example/join")))
        advance(1000)
        assertFalse(controller.get().isFinishing)
        assertTrue(controller.get().findViewById<EditText>(R.id.login_code).isShown)
        assertNull(app.token)

        // The same live activity, now given a link with qr, must log in through its new-intent
        // path.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://wedding.example/join?qr=LUCA02")))
        opensMain(controller.get(), "Luca")
    }

    @Test
    fun scanAsksForTheCameraThenStartsTheScannerAndLogsInWithTheScannedLink() {
        val activity = start()
        // Without the camera permission, the scan button only requests it and records no scanner
        // start.
        click(activity, activity.getString(R.string.login_scan_button))
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).lastRequestedPermission.requestedPermissions[0])
        assertNull(scanner(activity))

        // Robolectric does not answer permission requests by itself. The test therefore grants the
        // permission and delivers the result with the activity's own request code.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(LoginActivity.MY_PERMISSIONS_REQUEST,
            arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val scan = scanner(activity)!!

        // receiveResult hands the scanned text to the activity as if the capture screen had
        // returned. The code travels in the qr parameter.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK,
            Intent().putExtra(Intents.Scan.RESULT, "https://wedding.example/?qr=LUCA02"))
        opensMain(activity, "Luca")
    }

    @Test
    fun scannedTextWithoutALinkCodeIsUnrecognized() {
        // The permission is granted up front, so the scan button starts the scanner at once in
        // every round.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // One link carries the code under another parameter name and the other text is a Wi-Fi QR
        // payload. Neither has qr, so both must be reported as unrecognized.
        for (text in listOf("https://wedding.example/?code=LUCA02", "WIFI:S:Guests;T:WPA;;")) {
            val activity = start()
            click(activity, activity.getString(R.string.login_scan_button))
            val scan = scanner(activity)!!
            shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, text))
            waitFor("unrecognized") { shows(activity, activity.getString(R.string.login_qr_unrecognized_error)) }
            assertNull(app.token)
        }
    }

    @Test
    fun loggedInStartSkipsLoginAndLogoutClearsEverythingAndReturnsToIt() {
        // With a guest already logged in, a fresh LoginActivity must forward to MainActivity and
        // finish at once.
        login("LUCA02")
        val login = start()
        assertTrue(login.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Logout must drop the token, reset the first-run flag and return to LoginActivity.
        click(main, main.getString(R.string.logout))
        assertNull(app.token)
        assertTrue(SharedPreferencesManager.isFirstAppRun(app))
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
