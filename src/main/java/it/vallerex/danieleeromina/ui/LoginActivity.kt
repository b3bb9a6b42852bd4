/*
 * Logs the user in with a code that arrives in one of three ways: a link that opens the activity,
 * text typed into a field, or a QR code scanned once camera permission is granted. Every path ends
 * in checkUserCredentials. It shows the loading screen and posts the code through TokenNet. On a
 * token, it stores the token on the application and moves to MainActivity. Failures are reported
 * with Snackbars kept in the snackbar field. Failures other than an unknown user may also offer
 * the networks from the application's remote settings. When the application already holds a token,
 * onCreate skips all of this.
 */
package it.vallerex.danieleeromina.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import it.vallerex.danieleeromina.DeRApplication
import it.vallerex.danieleeromina.MainActivity
import it.vallerex.danieleeromina.R
import it.vallerex.danieleeromina.entities.Token
import it.vallerex.danieleeromina.networking.TokenNet
import it.vallerex.danieleeromina.utils.WifiUtils
import org.json.JSONException

class LoginActivity : AppCompatActivity() {

    companion object {
        /**
         * Request code that ties onRequestPermissionsResult back to the camera request made in
         * onLoginButtonClicked.
         */
        const val MY_PERMISSIONS_REQUEST: Int = 34987;
        const val TAG: String = "LoginActivity";
        /**
         * Name of the query parameter carrying the login code in a link; the scan path reads the
         * same name as a literal.
         */
        const val CODE_PARAM_IN_URI: String = "qr";
    }

    /**
     * The last message shown. Material queues a Snackbar behind the one still showing and holds it
     * only weakly, so without this reference a garbage collection drops it unseen.
     */
    private var snackbar: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // An existing token skips login entirely, and finish removes this activity so Back does
        // not return to it.
        if((application as DeRApplication).token != null) {
            startActivity(Intent(this, MainActivity::class.java))
            finish();
        } else if(intent.data != null) {
            loginWithMagicLink(intent.data);
        }
    }

    /**
     * Links that arrive while the activity already exists come here instead of onCreate; a missing
     * intent or data ends in the logged error below.
     */
    override fun onNewIntent(newIntent: Intent?) {
        super.onNewIntent(newIntent)
        loginWithMagicLink(newIntent?.data);
    }

    /************************************* Login **************************************************/

    private fun loginWithMagicLink(uri: Uri?) {
        // Entario non specificato (?)
        if(uri == null) {
            android.util.Log.e(TAG, "Intent with no URI received!")
            return;
        }

        // Entry da link (?qr=ABCDEF)
        val code = uri.getQueryParameter(CODE_PARAM_IN_URI)
        if(code != null) {
            checkUserCredentials(code);
        } else {
            // A link without the parameter resets the screen by inflating the layout again, which
            // also clears any typed text.
            setContentView(R.layout.activity_login)
        }
    }

    fun onManualLoginButtonClicked(v: View) {
        val view = findViewById<EditText>(R.id.login_code);
        // The typed text is sent unchanged, even when it is empty.
        checkUserCredentials(view.text.toString());
    }

    /**
     * Without camera permission, the scan starts only after the grant, from
     * onRequestPermissionsResult.
     */
    fun onLoginButtonClicked(v: View) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA),
                MY_PERMISSIONS_REQUEST);
        } else {
            IntentIntegrator(this).initiateScan();
        }
    }

    private fun checkUserCredentials(code: String) {
        // Hidden again at the start of the callback, whatever the outcome.
        findViewById<View>(R.id.loading_screen).visibility = ProgressBar.VISIBLE;
        try {
            TokenNet(this).postItem(object: TokenNet.OnTokenPostCompletedListener {
                override fun OnTokenPostCompleted(item: Token?, error: TokenNet.Error?) {
                    findViewById<View>(R.id.loading_screen).visibility = ProgressBar.GONE;
                    // Success needs both no error and a non-null token. An item whose token is
                    // null falls through to the generic error branch.
                    if(error == null && item?.token != null) {
                        val application = this@LoginActivity.application as DeRApplication;
                        application.token = item;
                        val intent = Intent(applicationContext, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    } else if(error == TokenNet.Error.USER_NOT_FOUND) {
                        Snackbar.make(findViewById(R.id.activity_login_root),
                            R.string.login_net_notfound_error, Snackbar.LENGTH_LONG)
                            .also { snackbar = it }.show();
                    } else {
                        Snackbar.make(findViewById(R.id.activity_login_root),
                            R.string.login_net_generic_error, Snackbar.LENGTH_LONG)
                            .also { snackbar = it }.show();
                        val application = this@LoginActivity.application as DeRApplication;
                        // The application-level flag limits the wifi prompt to the first generic
                        // failure, for as long as the application object keeps the flag set.
                        if(!application.askedConnectingToWeddingWifi) {
                            WifiUtils.askToAddWeddingNetworks(this@LoginActivity, application.remoteSettings.wifiNetworks);
                            application.askedConnectingToWeddingWifi = true;
                        }
                    }
                }

            }, code);
        } catch(e: JSONException) {
            // postItem throws this synchronously, so the failure is reported here rather than
            // through the callback.
            android.util.Log.d(TAG, "Unable to parse json from server: $e");
            Snackbar.make(findViewById(R.id.activity_login_root),
                R.string.login_server_error, Snackbar.LENGTH_LONG)
                .also { snackbar = it }.show();
        }
    }

    /************************************* Scan dell'intent **************************************/

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Returns null for results that did not come from the scanner; those go on to the
        // superclass.
        val result: IntentResult? = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            // With null contents, nothing is sent and no message is shown.
            if (result.contents != null) {
                android.util.Log.d(TAG, "Qrcode is $resultCode");
                try {
                    val uri = Uri.parse(result.contents);
                    val code = uri.getQueryParameter("qr");
                    // A missing parameter becomes an exception so that it reaches the same
                    // unrecognized-code message as text that cannot be parsed.
                    if(code == null) {
                        throw IllegalArgumentException("No code found");
                    }
                    checkUserCredentials(code);
                } catch(e: RuntimeException) {
                    // Text that is no hierarchical URI (getQueryParameter throws) is unrecognized too.
                    Snackbar.make(findViewById(R.id.activity_login_root),
                        R.string.login_qr_unrecognized_error, Snackbar.LENGTH_LONG)
                        .also { snackbar = it }.show();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A denial, or an empty result such as an interrupted request, leaves the user on this
        // screen with no message.
        if (requestCode == MY_PERMISSIONS_REQUEST && (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            IntentIntegrator(this).initiateScan();
        }
    }

}
