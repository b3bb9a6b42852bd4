/*
 * Hosts the app's navigation drawer and the two photo buttons, and sends a user with no login
 * token to LoginActivity. onCreate restores any pending camera file, schedules the periodic
 * NotificationWorker and builds the UI, while each onStart fetches remote settings and then
 * compares the app version against them. The camera path is: button, CAMERA permission check,
 * acquirePhoto, camera app, then onActivityResult, which wraps the file in a GalleryItem for the
 * visible GalleryFragment. The picker path ends in onActivityResult as well, which passes the
 * chosen URIs to ShareActivity. capturedImageFile is the only state carried between launching the
 * camera and handling its result, so it is also saved with the instance state.
 */
package it.vallerex.danieleeromina

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.NavigationUI
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.android.volley.NoConnectionError
import com.android.volley.VolleyError
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.Picasso
import it.vallerex.danieleeromina.entities.GalleryItem
import it.vallerex.danieleeromina.entities.RemoteSettings
import it.vallerex.danieleeromina.networking.RemoteSettingsNet
import it.vallerex.danieleeromina.networking.StaticItemNet
import it.vallerex.danieleeromina.ui.LoginActivity
import it.vallerex.danieleeromina.ui.gallery.GalleryFragment
import it.vallerex.danieleeromina.utils.FileUtils
import it.vallerex.danieleeromina.utils.ImageUtils
import it.vallerex.danieleeromina.utils.NotificationWorker
import it.vallerex.danieleeromina.utils.SharedPreferencesManager
import it.vallerex.danieleeromina.utils.ViewUtils
import it.vallerex.danieleeromina.utils.WifiUtils
import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.TimeUnit

class MainActivity : AppCompatActivity() {

    companion object {
        /**
         * Request codes keep results apart: MY_PERMISSIONS_REQUEST goes with the CAMERA permission
         * request, and the other two are checked in onActivityResult to tell a camera result from
         * a picker result.
         */
        const val MY_PERMISSIONS_REQUEST = 5862
        val REQUEST_IMAGE_CAPTURE = 19437
        val REQUEST_IMAGE_SELECT_FROM_GALLERY = 53213
        val TAG = "MainActivity"
        /**
         * Bundle key for the path of capturedImageFile, written in onSaveInstanceState and read
         * back in onCreate.
         */
        private const val CAPTURED_IMAGE_FILE = "capturedImageFile"
    }

    private lateinit var appBarConfiguration: AppBarConfiguration
    private lateinit var drawer: DrawerLayout
    /**
     * Assigned in initUi before the login check, so onPostCreate can call syncState even when the
     * activity is finishing because no user is logged in.
     */
    lateinit var  drawerToggle: ActionBarDrawerToggle
    /**
     * Set by acquirePhoto just before the camera is launched, and reset to null once
     * onActivityResult has handled a successful capture; it stays non-null only while a capture is
     * pending.
     */
    var capturedImageFile: File? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The camera app may outlive this activity: its file comes back with the saved state
        savedInstanceState?.getString(CAPTURED_IMAGE_FILE)?.let { capturedImageFile = File(it) }
        setContentView(R.layout.activity_main)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)

        // Runs on every creation; enqueueUniquePeriodicWork with REPLACE keeps a single periodic
        // job under the name "dernotif" and replaces any earlier one.
        initNotificationsWorker()
        initUi()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only a pending capture is saved; with no file the key is absent and onCreate leaves the
        // field null.
        capturedImageFile?.let { outState.putString(CAPTURED_IMAGE_FILE, it.path) }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Sync changes to hamburger button status
        drawerToggle.syncState()
    }

    override fun onStart() {
        super.onStart()
        // Both checks run on every onStart, so remote settings are fetched again each time the
        // activity becomes visible.
        checkStagingInstance()
        updateRemoteSettings()

        // Override default drawer selection on first run
        if (SharedPreferencesManager.isFirstAppRun(this)) {
            // On the first run the info screen replaces the default destination, and the drawer
            // slides open 1000 ms later on the main looper to point it out.
            val navController = findNavController(R.id.nav_host_fragment)
            navController.navigate(R.id.nav_info)
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    drawer.openDrawer(Gravity.LEFT, true)
                },
                1000L)
        }
    }

    override fun onBackPressed() {
        val navController = findNavController(R.id.nav_host_fragment)
        val currentDestination = navController.currentDestination
        // The first back press on the gallery with the drawer closed only opens the drawer; any
        // other case, including back with the drawer already open, goes to the default handling.
        if (currentDestination != null &&
            currentDestination.id == R.id.nav_gallery &&
            !drawer.isDrawerOpen(Gravity.LEFT)) {
            // Open drawer on first back on Gallery
            drawer.openDrawer(Gravity.LEFT, true)
        } else {
            super.onBackPressed()
        }
    }

    private fun initNotificationsWorker() {
        // The worker repeats every 30 minutes, the interval given to the builder.
        val work = PeriodicWorkRequest.Builder(NotificationWorker::class.java, 30, TimeUnit.MINUTES)
            .build()
        WorkManager.getInstance(this).enqueueUniquePeriodicWork("dernotif", ExistingPeriodicWorkPolicy.REPLACE, work)
    }

    private fun initUi() {
        val navigationView: NavigationView = findViewById(R.id.nav_view)
        drawer = findViewById(R.id.drawer_layout)
        val navController = findNavController(R.id.nav_host_fragment)

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        drawerToggle = ActionBarDrawerToggle(this, drawer, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer.addDrawerListener(drawerToggle)
        drawerToggle.syncState()
        // Destinations in this set count as top level, so the toolbar shows the drawer icon rather
        // than an up arrow for them. The fallback returns false, so onSupportNavigateUp moves on
        // to super when navigateUp cannot handle the press.
        appBarConfiguration = AppBarConfiguration.Builder(
            setOf(
                R.id.nav_gallery,
                R.id.nav_presence,
                R.id.nav_location,
                R.id.nav_food_menu,
                R.id.nav_wedding_gift,
                R.id.nav_info,
                R.id.nav_attendee_gift,
                R.id.nav_privacy,
                R.id.nav_table,
                R.id.nav_places,
                R.id.nav_ecology,
            ))
            .setDrawerLayout(drawer)
            .setFallbackOnNavigateUpListener { false }
            .build()
        setupActionBarWithNavController(navController, appBarConfiguration)
        navigationView.setupWithNavController(navController)
        // Replaces the listener that setupWithNavController installed. It closes the drawer and
        // returns true without navigating when the tapped item is already the current destination,
        // so the same screen is not navigated to again. Otherwise NavigationUI performs the
        // navigation and its result decides whether the item shows as selected.
        navigationView.setNavigationItemSelectedListener { menuItem: MenuItem ->
            drawer.closeDrawer(Gravity.LEFT, true)
            val currentDestination = navController.currentDestination
            if (currentDestination != null && menuItem.itemId == currentDestination.id) {
                return@setNavigationItemSelectedListener true
            }
            NavigationUI.onNavDestinationSelected(menuItem, navController)
        }

        // Personalize drawer
        val header = navigationView.getHeaderView(0)
        // A missing token and a token without a user are handled the same way: both take the login
        // branch below.
        val user = (application as DeRApplication).token?.user

        if (user != null) {
            // Full name is built as name, a space, then surname, e.g. "Anna" and "Rossi" give
            // "Anna Rossi".
            header.findViewById<TextView>(R.id.nav_header_user_name).text = user.name + " " + user.surname

            if (!user.picture.isNullOrEmpty()) {
                // Show profile picture
                val imageView = header.findViewById<ImageView>(R.id.nav_header_user_badge)
                imageView.visibility = View.VISIBLE
                Picasso.get().load(user.getPictureUrl())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(imageView)
            } else {
                // Show name initials
                val badgeText = header.findViewById<TextView>(R.id.nav_header_user_text_badge)
                badgeText.visibility = View.VISIBLE
                // With no picture the badge shows the first character of the name, e.g. "Anna"
                // gives "A", and ViewUtils colours it for this user.
                badgeText.text = user.name.substring(0, 1)
                ViewUtils.colorizeUserBadge(badgeText, user)
            }
        } else {
            // User not logged in, exit to login activity
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
            // Returning here means the photo buttons below are never wired for an activity that is
            // already finishing.
            return
        }

        val takePhotoFab = findViewById<FloatingActionButton>(R.id.fab_take_photo)
        takePhotoFab.setOnClickListener {
            // Block taking a picture
            val app = (this.application as DeRApplication)
            // Admins may still take photos while remote settings turn photo sharing off; everyone
            // else only sees the dialog. The token is expected here because initUi only reaches
            // this listener after a user was found.
            if (!app.remoteSettings.photoSharingEnabled && !app.token!!.user.admin) {
                showPhotoSharingDisabledDialog()
                return@setOnClickListener
            }

            // Ensure permission is granted
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
                // When the permission is missing this tap only asks for it, and the camera is not
                // started in the same tap.
                ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.CAMERA),
                    MY_PERMISSIONS_REQUEST)
            } else {
                // App has CAMERA permission, launch Camera intent
                acquirePhoto()
            }
        }

        val selectPhotoFab = findViewById<FloatingActionButton>(R.id.fab_select_photo)
        selectPhotoFab.setOnClickListener {
            // Block selecting a picture
            val app = (this.application as DeRApplication)
            if (!app.remoteSettings.photoSharingEnabled && !app.token!!.user.admin) {
                showPhotoSharingDisabledDialog()
                return@setOnClickListener
            }

            // Open photo gallery intent
            val photoPickerIntent = Intent()
            photoPickerIntent.type = "image/*"
            photoPickerIntent.action = Intent.ACTION_GET_CONTENT
            // Allowing multiple selection means the result may arrive as clipData rather than
            // data, which onActivityResult handles in separate branches.
            photoPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            startActivityForResult(
                Intent.createChooser(photoPickerIntent,
                    getString(R.string.photouploading_fab_intent)),
                REQUEST_IMAGE_SELECT_FROM_GALLERY)
        }
    }

    private fun acquirePhoto() {
        // Navigate to gallery
        val navController = findNavController(R.id.nav_host_fragment)
        // Navigation happens first so that GalleryFragment is the primary navigation fragment when
        // the camera result comes back; onActivityResult only delivers the photo to that fragment.
        navController.navigate(R.id.nav_gallery)

        // Create temp file to receive photo
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // If no app can handle the capture intent, nothing happens apart from the navigation
        // above.
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            val photoFile: File? = try {
                // The file is stored in the field before the camera starts, so its path survives
                // if the activity is recreated while the camera app is open.
                val f = FileUtils.createImageFile(this)
                capturedImageFile = f
                f
            } catch (ex: IOException) {
                // Error occurred while creating the File
                Log.e(TAG, "Unable to create temp camera file: $ex")
                null
            }

            // Ask for an activity to create a photo
            if (photoFile != null) {
                // FileProvider gives the camera app a content URI it is allowed to write to, and
                // EXTRA_OUTPUT tells it to save the full photo into that file.
                val photoURI: Uri = FileProvider.getUriForFile(this,
                    "it.vallerex.danieleeromina.fileprovider",
                    photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
            }
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Photo returned from Camera app
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            if (capturedImageFile != null) {
                // Fix rotation
                if ((application as DeRApplication).remoteSettings.rotateToExifData) {
                    ImageUtils.rotateImageIfRequired(capturedImageFile!!)
                }

                // Create GalleryItem to hold this file
                val item = GalleryItem(
                    capturedImageFile!!.path,
                    capturedImageFile!!.path,
                    (this.application as DeRApplication).token!!.user,
                )

                // Forward capture image file to gallery
                val fragment = supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
                if (fragment != null) {
                    // The nav host's primary navigation fragment is the screen currently shown; if
                    // that is not a GalleryFragment the item is dropped.
                    val activeFragment = fragment.childFragmentManager.primaryNavigationFragment
                    if (activeFragment != null && activeFragment is GalleryFragment) {
                        activeFragment.onPhotoTaken(item)
                    }
                }
                // The field is cleared whether or not the photo reached the gallery, so a later
                // result cannot reuse an old file.
                capturedImageFile = null
            }
        }

        // Photo returned from user selection
        if (requestCode == REQUEST_IMAGE_SELECT_FROM_GALLERY && resultCode == RESULT_OK && data != null) {
            // Start ShareActivity
            val intent = Intent(this, ShareActivity::class.java)
            intent.type = "image/*"
            // A single pick arrives in data.data and a multiple pick in clipData; data.data is
            // checked first and wins when both are set.
            if (data.data != null) {
                // Single photo
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_STREAM, data.data)
            } else if (data.clipData != null) {
                // Multiple photos
                intent.action = Intent.ACTION_SEND_MULTIPLE

                val imageUris: MutableList<Uri?> = ArrayList()
                // Each clip item's URI is copied in order, e.g. three chosen images give a list of
                // three entries sent as one EXTRA_STREAM.
                for (i in 0 until data.clipData!!.itemCount) {
                    imageUris.add(data.clipData!!.getItemAt(i).uri)
                }
                intent.putExtra(Intent.EXTRA_STREAM, ArrayList(imageUris))
            } else {
                // A result with neither data nor clipData only shows a toast, and ShareActivity is
                // not started.
                Toast.makeText(this, R.string.photouploading_unsupported, Toast.LENGTH_SHORT).show()
                return
            }
            startActivity(intent)
        }
    }

    /**
     * Delegates to logout; the view parameter is only there for the signature and is not read.
     */
    @Suppress("UNUSED_PARAMETER")
    fun onLogoutButtonClicked(v: View) {
        logout()
    }

    fun logout() {
        // Clear all local data
        (application as DeRApplication).token = null
        (application as DeRApplication).clearData()

        // Go to login activity
        startActivity(Intent(this@MainActivity, LoginActivity::class.java))
        finish()
    }

    fun showFab(show: Boolean) {
        // Both photo buttons always slide together in the same direction.
        animateFab(findViewById(R.id.fab_take_photo), show)
        animateFab(findViewById(R.id.fab_select_photo), show)
    }

    private fun animateFab(view: View, show: Boolean) {
        val anim = AnimationUtils.loadAnimation(this, if (show) R.anim.slide_in_right else R.anim.slide_out_right)
        anim.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                // Visibility changes only when the animation ends, so a button sliding out stays
                // visible until it has left the screen.
                view.visibility = if (show) View.VISIBLE else View.GONE
            }

        })
        view.startAnimation(anim)
    }

    private fun showPhotoSharingDisabledDialog() {
        val builder = AlertDialog.Builder(this)
        // Inflated with no parent and used as the whole content of the dialog, which has no
        // buttons of its own.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_photosharingdisabled, null, false)
        builder.setView(view)
        val alertDialog = builder.create()
        alertDialog.show()
    }

    private fun updateRemoteSettings() {
        val rnet = RemoteSettingsNet(this)
        rnet.getItem(object : StaticItemNet.OnItemObtainedListener<RemoteSettings> {
            override fun OnItemObtained(item: RemoteSettings) {
                // Get local remote settings version
                val appRemoteSettings = (this@MainActivity.application as DeRApplication).remoteSettings
                val currentVersion = appRemoteSettings.version

                // Check if fetched remote settings is a newer version
                if (item.version > currentVersion) {
                    // Save fetched settings into local storage and active remote settings
                    SharedPreferencesManager.saveRemoteSettings(this@MainActivity, item)
                    Log.d(TAG, "Updated remoteSettings: local $currentVersion, remote ${item.version}")
                    checkAppIsUpToDate()
                } else {
                    Log.d(TAG, "RemoteSettings up to date: local $currentVersion, remote ${item.version}")
                    checkAppIsUpToDate()
                }
            }

            override fun OnError(error: VolleyError) {
                // With no connection the user is offered the networks listed in the current remote
                // settings, once per app session through a flag on the application object. Other
                // errors are only logged.
                if (error is NoConnectionError) {
                    val app = (this@MainActivity.application as DeRApplication)
                    if (!app.askedConnectingToWeddingWifi) {
                        WifiUtils.askToAddWeddingNetworks(this@MainActivity, app.remoteSettings.wifiNetworks)
                        app.askedConnectingToWeddingWifi = true  // Don't ask again in app session
                    }
                } else {
                    Log.d(TAG, "Unable to update remote settings: $error")
                }
            }
        })
    }

    private fun checkAppIsUpToDate() {
        // Current app version code
        val currentVersionCode = 13

        // Check against settings version
        val versionAppRemoteSettings = (application as DeRApplication).remoteSettings.appVersion

        // Show play store updater
        if (currentVersionCode < versionAppRemoteSettings) {
            val dialog = AlertDialog.Builder(this, R.style.AlertDialogCustom)
            dialog.setPositiveButton(android.R.string.ok) { _: DialogInterface, _: Int ->
                try {
                    // The market scheme opens the store app; if no activity handles it, the same
                    // page opens as a web link.
                    startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                }
            }
            dialog.setNegativeButton(android.R.string.cancel) { di: DialogInterface, _: Int -> di.dismiss() }
            dialog.setMessage(R.string.update_dialog_message)
                .setTitle(R.string.update_dialog_title)
                .create()
            dialog.show()
        }
    }

    private fun checkStagingInstance() {
        // Any BASE_URL containing "staging" shows a long warning toast on every onStart.
        if (Config.BASE_URL.contains("staging")) {
            Toast.makeText(this, "!!! STAGING INSTANCE !!!", Toast.LENGTH_LONG).show()
        }
    }
}
