/*
 * Exercises the gallery as a logged-in guest against the server's seeded posts, from paging and
 * likes to camera, picker and share uploads, downloads and sharing out. openGallery logs in,
 * starts MainActivity and waits for the first page of five rows. The row, post and ids helpers
 * read posts from the tags of bound rows, so a position must be scrolled to and laid out before it
 * is read. Another guest's posts are sent with AuthenticatedMultipartRequest directly, and share
 * runs ShareActivity until it finishes.
 */
package it.vallerex.danieleeromina

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.ClipData
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.Picasso
import it.vallerex.danieleeromina.entities.GalleryItem
import it.vallerex.danieleeromina.entities.Token
import it.vallerex.danieleeromina.networking.AuthenticatedMultipartRequest
import it.vallerex.danieleeromina.networking.GalleryItemNet
import it.vallerex.danieleeromina.ui.LoginActivity
import it.vallerex.danieleeromina.ui.gallery.GalleryFragment
import it.vallerex.danieleeromina.ui.gallery.GalleryFullscreenViewerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat

/**
 * Native graphics make drawing and bitmap decoding real, and the fixed screen size gives the list
 * a height, so only rows that fit are bound.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
class GalleryTest : AppTest() {
    private lateinit var main: MainActivity
    private lateinit var controller: ActivityController<MainActivity>
    /**
     * Read through main each time, so it follows a recreated activity.
     */
    private val list: RecyclerView get() = main.findViewById(R.id.gallery_recyclerview)

    private fun openGallery(code: String = "LUCA02") {
        login(code)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        // Both checks are needed: the adapter can hold five items before the first row has a bound
        // view holder.
        waitFor("first page") { list.adapter!!.itemCount == 5 && row(0) != null }
    }

    /**
     * Null for positions without a bound view holder, such as rows scrolled out of view.
     */
    private fun row(position: Int) = list.findViewHolderForAdapterPosition(position)?.itemView
    private fun post(position: Int) = row(position)!!.tag as GalleryItem
    /**
     * Each position is scrolled to and laid out before its tag is read; on the first page,
     * ids(0..4) reads 7, 6, 5, 4, 3.
     */
    private fun ids(positions: IntRange = 0 until list.adapter!!.itemCount) = positions.map { list.scrollToPosition(it); layout(); post(it).id }
    /**
     * Measures and lays out the list at its current bounds, so a pending scroll is applied at once
     * instead of on the next frame.
     */
    private fun layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
    }
    private fun tap(position: Int, id: Int) = row(position)!!.findViewById<View>(id).performClick()
    private fun lastToast() = ShadowToast.getTextOfLatestToast()
    /**
     * Parsed in the JVM's default time zone, in the same pattern the asserted times use.
     */
    private fun time(text: String) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text)

    private fun photo(width: Int = 60, height: Int = 40, padTo: Long = 0): File =
        File.createTempFile("photo", ".jpg", app.cacheDir).apply {
            outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            // Zero bytes after the JPEG data bring the file to exactly padTo bytes: a padTo of 10
            // MiB adds 10,485,760 bytes minus the JPEG's own length.
            if (padTo > 0) appendBytes(ByteArray((padTo - length()).toInt()))
        }

    /** Another guest posts a photo from their own phone. */
    private fun postAs(code: String) {
        // The token belongs to another guest's code, so the new post's author is not the logged-in
        // guest.
        AuthenticatedMultipartRequest(newToken(code).token, StandIn.url + "/api/gallery_item/upload.php", "UTF-8").apply { addFilePart("image", photo()) }.finish()
    }

    private fun started(activity: Activity, cls: Class<*>) =
        generateSequence { shadowOf(activity).nextStartedActivity }.first { it.component?.className == cls.name }

    /** Taps the camera button with the permission granted and a camera app there; returns the camera's request. */
    private fun startCamera(): Intent {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // A resolver for the capture action makes a camera app look installed.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera.app"; name = "Camera" } })
        main.findViewById<View>(R.id.fab_take_photo).performClick()
        // Skips other activities started for a result until the capture request.
        return generateSequence { shadowOf(main).nextStartedActivityForResult }.first { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE }.intent
    }

    private fun share(intent: Intent): ShareActivity {
        val share = Robolectric.buildActivity(ShareActivity::class.java, intent).setup().get()
        // Frames are drawn while waiting, and ShareActivity finishing marks the end of its
        // uploads.
        waitFor("uploads", share) { share.isFinishing }
        return share
    }

    @Test
    fun listsThePostsPageByPageUntilTheServerHasNoMoreAndRefreshReloadsTheFirstPage() {
        openGallery()
        // The first page holds the five newest posts in descending id order.
        assertEquals(listOf(7, 6, 5, 4, 3), ids(0..4))
        // Reading the fifth row brings the end of the list into view, which loads a second page
        // with the remaining two posts.
        waitFor("second page") { list.adapter!!.itemCount == 7 }
        assertEquals(listOf(7, 6, 5, 4, 3, 2, 1), ids())
        assertEquals(time("2026-06-20 12:00:00"), post(5).created)
        // After a further 300 ms no third page has arrived, and the last row's loading indicator
        // is hidden.
        settle(300)
        assertEquals(7, list.adapter!!.itemCount)
        assertEquals(View.GONE, row(6)!!.findViewById<View>(R.id.gallery_listitem_progress).visibility)

        // Another guest's new post takes id 8, above the seven seeded ones, and the refresh must
        // bring it to the top.
        postAs("ANNA01")
        (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.primaryNavigationFragment as GalleryFragment).onRefresh()
        // With the list's end in view, the next page follows the reloaded first one at once: wait for the new post on top
        waitFor("refresh") { list.scrollToPosition(0); layout(); row(0)?.tag.let { it is GalleryItem && it.id == 8 } }
    }

    @Test
    fun checksForNewPostsEvery5SecondsWhileTheTopRowIsInView() {
        openGallery()
        postAs("ANNA01")
        // Moving the app clock on by 5 s fires the periodic check, which finds post 8 and puts it
        // on top.
        advance(5000)
        waitFor("new post") { row(0)?.tag.let { it is GalleryItem && it.id == 8 } }
    }

    @Test
    fun unreachableServerShowsTheErrorAndTheCachedFirstPageWithTheGuestsOwnLikes() {
        openGallery()
        // With the server gone the refresh fails, and the list keeps the first page from the last
        // successful load, including the guest's own like.
        StandIn.stop()
        (screen(main) as GalleryFragment).onRefresh()
        waitFor("error") { shows(main, main.getString(R.string.gallery_network_error)) }
        assertEquals(5, list.adapter!!.itemCount)
        assertEquals(7, post(0).id)
        assertEquals(1, post(0).currentUserLike!!.id)
        assertEquals("Luca", post(0).firstUserLiked!!.name)
        // The post is dated 17:00 and the guest's like 18:00, an hour later, and both times
        // survive from the saved page.
        assertEquals(time("2026-06-20 17:00:00") to time("2026-06-20 18:00:00"), post(0).created to post(0).currentUserLike!!.created)
    }

    @Test
    fun anExpiredTokenLogsOut() {
        login("LUCA02")
        // The stored token is copied with only its token string replaced, so the server rejects
        // the first request.
        app.token = Token(app.token!!.toJson().put("token", "expired"))
        val main = startMain()
        // The rejection clears the stored token, finishes the main screen and starts the login
        // screen.
        waitFor("logout") { main.isFinishing }
        assertNull(app.token)
        started(main, LoginActivity::class.java)
    }

    @Test
    fun likeAndUnlikeAPostAfterTheButtonsAnimation() {
        openGallery()
        // Post 7 starts with the logged-in guest and one more guest as likers.
        assertEquals("Liked by Luca and 1 others", row(0)!!.findViewById<TextView>(R.id.gallery_listitem_likes).text.toString())
        assertNull(post(1).currentUserLike)
        tap(1, R.id.gallery_listitem_like_button)
        // Nothing is sent at the tap, because the button's animation runs first; the wait draws
        // frames so that the animation can end.
        assertNull(post(1).currentUserLike)
        waitFor("like", main) { post(1).currentUserLike != null }
        // The server now counts one like on post 6.
        assertTrue(StandIn.call("GET", "/api/gallery_item/read.php?page=0", token = app.token!!.token)
            .contains(""""id": 6, "imageUrl": "/static/media/photo6.png", "imageThumbUrl": "/static/media/photo6.png", "author": {"id": 3, "name": "Marta", "surname": "Verdi", "code": "MARTA3", "picture": null, "admin": true, "table": "Lilies"}, "likes": 1"""))

        // Unliking post 7 removes the logged-in guest, and after the reload one other guest is
        // left as the only liker shown.
        tap(0, R.id.gallery_listitem_like_button)
        waitFor("unlike and reload", main) {
            row(0)?.findViewById<TextView>(R.id.gallery_listitem_likes)?.text.toString() == "Liked by Marta"
        }
        assertNull(post(0).currentUserLike)
    }

    @Test
    fun tappingAPostOpensItFullScreenAndCloseClosesIt() {
        openGallery()
        row(0)!!.performClick()
        val intent = started(main, GalleryFullscreenViewerActivity::class.java)
        // The viewer receives the full URL, built from the server's base and the post's image
        // path.
        assertEquals(StandIn.url + "/static/media/photo7.png", intent.getStringExtra(GalleryFullscreenViewerActivity.EXTRAS_IMGURL))
        val viewer = Robolectric.buildActivity(GalleryFullscreenViewerActivity::class.java, intent).setup().get()
        viewer.findViewById<View>(R.id.close_button).performClick()
        assertTrue(viewer.isFinishing)
    }

    @Test
    fun cameraPhotoIsRotatedByItsExifDataUploadedAndPutAtTheTop() {
        openGallery()
        main.findViewById<View>(R.id.fab_take_photo).performClick()
        // Without the camera permission, the first tap only asks for it.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
        val capture = startCamera()
        // The camera gets a content URI from the app's file provider rather than a file path.
        assertEquals("it.vallerex.danieleeromina.fileprovider", capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.authority)
        val file = main.capturedImageFile!!
        assertTrue(file.path.contains(Environment.DIRECTORY_PICTURES))
        photo().copyTo(file, overwrite = true)
        ExifInterface(file.path).apply { setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString()); saveAttributes() }

        // The phone recreates the main screen while the camera is in front
        main = controller.recreate().get()
        // capturedImageFile has to survive the recreation, because the result reaches the new
        // activity.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null)
        waitFor("upload") { row(0)?.tag.let { it is GalleryItem && it.id == 8 } }
        assertEquals("Luca", post(0).author.name)
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        // The 60 by 40 photo tagged ROTATE_90 is stored back as 40 by 60 pixels; decodeFile
        // ignores EXIF, so these are the bounds of the file's own pixels.
        assertEquals(40 to 60, bounds.outWidth to bounds.outHeight)
    }

    @Test
    fun anUploadFailingAfterTheGuestLeftTheGalleryShowsNothing() {
        openGallery()
        val first = screen(main)
        val capture = startCamera()
        photo().copyTo(main.capturedImageFile!!, overwrite = true)
        // Waits for a gallery fragment other than the first one, with its first page loaded, and
        // keeps that instance.
        waitFor("gallery") { screen(main).let { it !== first && it?.view?.findViewById<RecyclerView>(R.id.gallery_recyclerview)?.adapter?.itemCount == 5 } }
        val gallery = screen(main)!!
        // A frozen server keeps the upload pending, so the uploading banner stays visible.
        StandIn.hold(true)
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null)
        val banner = gallery.requireView().findViewById<View>(R.id.gallery_uploading)
        assertEquals(View.VISIBLE, banner.visibility)
        // Moving to the info screen destroys the gallery's view while the upload still waits.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_info, 0)
        waitFor("gallery left") { gallery.view == null }
        StandIn.stop()
        // Killing the server fails the upload; the detached banner is hidden, and nothing else is
        // shown for the failure.
        waitFor("failed upload") { banner.visibility == View.GONE }
    }

    @Test
    fun withPhotoSharingOffOnlyAnAdminMayTakeOrPickPhotos() {
        // Settings version 9 with photo sharing off are stored before the gallery opens.
        saveSettings(version = 9, photoSharing = false)
        openGallery()
        for (fab in listOf(R.id.fab_take_photo, R.id.fab_select_photo)) {
            main.findViewById<View>(fab).performClick()
            val dialog = ShadowDialog.getLatestDialog()
            assertTrue(dialog.isShowing)
            // Each button shows the disabled message and starts nothing.
            assertTrue(views(dialog.window!!.decorView).any { it is TextView && it.text == main.getString(R.string.photosharing_disabled) })
            dialog.dismiss()
        }
        assertNull(shadowOf(main).nextStartedActivity)

        // This guest code is an admin in the seeded data, so the camera button goes on to ask for
        // the permission.
        openGallery("MARTA3")
        main.findViewById<View>(R.id.fab_take_photo).performClick()
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
    }

    @Test
    fun filesOf10MBOrMoreAreResizedBeforeUpload() {
        openGallery()
        // A small JPEG padded with zeros to 10 MiB, which is the size that gets resized.
        val big = photo(padTo = 10L * 1024 * 1024)
        var uploaded: GalleryItem? = null
        GalleryItemNet(app, app.token!!.token).uploadItem(app.token!!.token, big, object : GalleryItemNet.OnGalleryItemUploadCompletedListener {
            override fun OnGalleryItemUploaded(galleryItem: GalleryItem?, error: String) { uploaded = galleryItem }
        })
        waitFor("upload") { uploaded != null }
        // The file is rewritten in place below 1 MiB, and the server stores exactly those bytes.
        assertTrue(big.length() < 1024 * 1024)
        assertEquals(big.length(), java.net.URL(StandIn.url + uploaded!!.imageUrl).readBytes().size.toLong())

        // Ten MiB of zeros cannot be decoded as an image, so they are uploaded as they are and the
        // file keeps its length.
        val undecodable = File.createTempFile("photo", ".jpg", app.cacheDir).apply { writeBytes(ByteArray(10 * 1024 * 1024)) }
        uploaded = null
        GalleryItemNet(app, app.token!!.token).uploadItem(app.token!!.token, undecodable, object : GalleryItemNet.OnGalleryItemUploadCompletedListener {
            override fun OnGalleryItemUploaded(galleryItem: GalleryItem?, error: String) { uploaded = galleryItem }
        })
        waitFor("upload as it is") { uploaded != null }
        assertEquals(10L * 1024 * 1024, undecodable.length())
    }

    @Test
    fun pickedPhotosGoToShareActivityWhichUploadsThemOneAfterAnother() {
        openGallery()
        main.findViewById<View>(R.id.fab_select_photo).performClick()
        val picker = shadowOf(main).nextStartedActivityForResult
        // The picker is offered through a chooser.
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.action)
        val photos = listOf(Uri.fromFile(photo()), Uri.fromFile(photo()))

        // A single picked photo arrives as the result's data and becomes one send of that URI.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(photos[0]))
        val single = started(main, ShareActivity::class.java)
        assertEquals(Intent.ACTION_SEND to photos[0], single.action to single.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        main.findViewById<View>(R.id.fab_select_photo).performClick()
        // Two photos arrive as clip data and become a send of several items.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().apply { clipData = ClipData.newRawUri("", photos[0]).apply { addItem(ClipData.Item(photos[1])) } })
        val multiple = started(main, ShareActivity::class.java)
        assertEquals(Intent.ACTION_SEND_MULTIPLE, multiple.action)

        val share = share(multiple)
        assertEquals(View.VISIBLE, share.findViewById<View>(R.id.share_complete).visibility)
        // The determinate bar ends at 2, one step per uploaded photo, and the newer photo becomes
        // post 9 after 8.
        assertEquals(2, share.findViewById<android.widget.ProgressBar>(R.id.share_progress_det).progress)
        assertTrue(StandIn.call("GET", "/api/gallery_item/read.php?page=0", token = app.token!!.token).contains(""""records": [{"id": 9"""))
    }

    @Test
    fun anotherAppSharingImagesUploadsThemAndOtherContentIsRefused() {
        val image = Intent(Intent.ACTION_SEND).setType("image/jpeg")
        // With no guest logged in, the upload fails with the error toast and leaves no temporary
        // copy in the cache.
        share(Intent(image).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo()) as Parcelable))
        assertEquals(app.getString(R.string.upload_galleryitem_error), lastToast())
        assertTrue(app.cacheDir.list()!!.none { it.endsWith(".tmp") })

        login("PAOLO4")
        main = startMain()
        ShadowToast.reset()
        // A URI to a file that does not exist also ends in the error toast.
        share(Intent(image).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(File(app.cacheDir, "gone.jpg")) as Parcelable))
        assertEquals(app.getString(R.string.upload_galleryitem_error), lastToast())
        // This call changes image itself, and with a real photo behind the URI the upload becomes
        // post 8.
        share(image.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(photo()) as Parcelable))
        assertTrue(StandIn.call("GET", "/api/gallery_item/read.php?page=0", token = app.token!!.token).contains(""""id": 8, "imageUrl": "/gallery/8.jpg""""))

        // Non-image content is refused at once: the activity finishes during setup and shows the
        // unsupported toast.
        val text = Robolectric.buildActivity(ShareActivity::class.java, Intent(Intent.ACTION_SEND).setType("text/plain")).setup().get()
        assertTrue(text.isFinishing)
        assertEquals(main.getString(R.string.photouploading_unsupported), lastToast())
    }

    @Test
    fun downloadAsksForStorageThenHandsTheDownloadManagerARequestIntoPictures() {
        openGallery()
        tap(0, R.id.gallery_listitem_download_button)
        // Without the storage permission, the first tap only requests it and queues no download.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        assertEquals(0, downloads.requestCount)

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(0, R.id.gallery_listitem_download_button)
        assertEquals(1, downloads.requestCount)
        // Request ids are not fixed, so the first id from 0 to 9 that holds a request is taken.
        val request = shadowOf((0L..9L).firstNotNullOf { downloads.getRequest(it) })
        assertEquals(Uri.parse(StandIn.url + "/static/media/photo7.png"), request.uri)
        // The download is aimed at the public Pictures directory.
        assertTrue(request.destination.path!!.contains("/" + Environment.DIRECTORY_PICTURES + "/"))
        waitFor("toast") { lastToast() == main.getString(R.string.image_download_started) }
    }

    @Test
    fun shareFetchesThePhotoAndOffersItThroughTheChooserOneAtATime() {
        openGallery()
        (5..7).forEach { Picasso.get().invalidate(StandIn.url + "/static/media/photo$it.png") }
        tap(0, R.id.gallery_listitem_share_button)
        // A second tap while the first share is still running is refused with a toast.
        tap(1, R.id.gallery_listitem_share_button)
        assertEquals(main.getString(R.string.image_share_already_sharing), lastToast())
        var chooser: Intent? = null
        waitFor("chooser") {
            // Drains the started activities on each round until the chooser shows up.
            chooser = generateSequence { shadowOf(main).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }
            chooser != null
        }
        val sent = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(main.getString(R.string.share_text), sent.getStringExtra(Intent.EXTRA_TEXT))
        // The photo is handed out through the app's file provider.
        assertEquals("it.vallerex.danieleeromina.fileprovider", sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

        StandIn.stop()
        // With the server stopped and the disk cache deleted as well, the fetch has no source and
        // fails.
        File(app.cacheDir, "picasso-cache").deleteRecursively()
        (5..7).forEach { Picasso.get().invalidate(StandIn.url + "/static/media/photo$it.png") }
        tap(1, R.id.gallery_listitem_share_button)
        waitFor("failure") { lastToast() == main.getString(R.string.image_share_fail) }
        // After the failure the already-sharing message is not shown, and row 1 is still bound.
        assertFalse(shows(main, main.getString(R.string.image_share_already_sharing)))
        assertNotNull(row(1))
    }
}
