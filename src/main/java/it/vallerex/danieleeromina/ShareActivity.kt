/*
 * Receives images shared from other apps and uploads them one at a time. onCreate refuses
 * non-image intents, queues one URI or several, and starts upload. Each upload pops a URI, copies
 * it into a temp file and sends it. The completion callback deletes the file and calls upload
 * again until the queue is empty. After that, onUploadComplete shows the done state and closes the
 * activity.
 */
package it.vallerex.danieleeromina

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import it.vallerex.danieleeromina.databinding.ActivityShareBinding
import it.vallerex.danieleeromina.entities.GalleryItem
import it.vallerex.danieleeromina.networking.GalleryItemNet
import it.vallerex.danieleeromina.ui.gallery.GalleryFragment
import it.vallerex.danieleeromina.utils.FileUtils
import java.io.File
import java.io.IOException
import java.util.LinkedList
import android.net.Uri

class ShareActivity : AppCompatActivity() {
    protected lateinit var binding: ActivityShareBinding
    /**
     * This is FIFO. upload must run only while the queue is non-empty, because pop throws on an
     * empty list.
     */
    protected val uploadQueue = LinkedList<Uri>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = ActivityShareBinding.inflate(inflater, null, false)
        setContentView(binding.root)

        // A null type also fails, because the result is compared with true.
        if (intent.type?.startsWith("image/") != true) {
            Toast.makeText(this, R.string.photouploading_unsupported, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        if (intent?.action == Intent.ACTION_SEND) {
            (getIntent().getParcelableExtra<Parcelable>(Intent.EXTRA_STREAM) as? Uri)?.let {
                uploadQueue.addLast(it)
                upload()
            }
        }
        else if (getIntent()?.action == Intent.ACTION_SEND_MULTIPLE) {
            getIntent().getParcelableArrayListExtra<Parcelable>(Intent.EXTRA_STREAM)?.let {
                for (p in it)
                    uploadQueue.addLast(p as Uri)
                // Only a multi-share shows the determinate bar, and its max is the queue size.
                binding.shareProgressDet.visibility = View.VISIBLE
                binding.shareProgressDet.max = uploadQueue.size
                upload()
            }
        }
    }

    private fun upload() {
        val uri = uploadQueue.pop()
        // This counts the items started. With a max of 3, the first pop leaves 2 queued, so
        // progress is 1.
        binding.shareProgressDet.progress = binding.shareProgressDet.max - uploadQueue.size

        val f: File?
        try {
            f = FileUtils.createTempImageFile(this)
        } catch (e: IOException) {
            Log.e(MainActivity.TAG, "Unable to create temp camera file: $e")
            return
        }
        try {
            // If openInputStream returns null, the !! throws, and the catch below handles it like
            // any other read failure.
            contentResolver.openInputStream(uri)!!.use { input ->
                f.outputStream().use { fileOut ->
                    input.copyTo(fileOut)
                }
            }
        } catch (e: Exception) {
            // Unreadable content is reported and skipped, as a failed upload is.
            Log.e(MainActivity.TAG, "Unable to read shared content: $e")
            Toast.makeText(applicationContext, R.string.upload_galleryitem_error, Toast.LENGTH_SHORT).show()
            f.delete()
            if (uploadQueue.size > 0) upload() else onUploadComplete()
            return
        }
        val token = (applicationContext as DeRApplication).token?.token
        // A missing token finishes the activity and drops any URIs still queued.
        if (token == null) {
            Log.e(GalleryFragment.TAG, "Unable to post photo: no token!")
            Toast.makeText(applicationContext, R.string.upload_galleryitem_error, Toast.LENGTH_SHORT).show()
            f.delete()
            finish()
            return;
        }
        GalleryItemNet(this@ShareActivity, token)
            .uploadItem(token, f, object : GalleryItemNet.OnGalleryItemUploadCompletedListener {
                override fun OnGalleryItemUploaded(uploadedGi: GalleryItem?, error: String) {
                    // A non-empty error wins. A null item with no error still gets the generic
                    // message. Either way the queue keeps draining.
                    if (error.isNotEmpty()) {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.upload_galleryitem_error) + ": " + error,
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    } else if (uploadedGi == null) {
                        Toast.makeText(
                            applicationContext,
                            getString(R.string.upload_galleryitem_error),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                    // The temp file is deleted whether or not the upload succeeded.
                    f.delete()

                    // Check if there are other photos
                    if (uploadQueue.size > 0)
                        upload()
                    else
                        onUploadComplete()
                }
            })
    }

    protected fun onUploadComplete() {
        binding.shareLoading.visibility = View.GONE
        binding.shareProgressInd.visibility = View.GONE
        binding.shareProgressDet.visibility = View.GONE
        binding.shareComplete.visibility = View.VISIBLE

        // The one-second delay keeps the completion view visible before the activity closes.
        Handler(Looper.getMainLooper()).postDelayed({ finish() }, 1000)
    }
}
