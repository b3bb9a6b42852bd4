package it.vallerex.danieleeromina.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.util.Log
import androidx.core.content.FileProvider
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import it.vallerex.danieleeromina.R
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

public class ImageUtils {
    companion object {
        private const val TAG = "ImageUtils"

        // File name when writing image for sharing
        public const val SHARE_FILE_NAME = "share.jpg"

        // Maximum side size of an image file
        private const val MAX_SIZE:Int = 2048

        // Subdirectory inside cache directory where to save share file
        private const val CACHE_DIRECTORY: String = "danieleeromina_cache/"

        // Resize a file to reduce its size.
        @Throws(IOException::class)
        public fun resizeImage(file: File) {
            Log.d("FILESIZE", "Old: " + file.length())

            // Read real size to calculate the sample size needed to reach the max size
            val options = BitmapFactory.Options()
            // With inJustDecodeBounds only outWidth/outHeight are filled and decodeFile returns no
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.path, options)

            var sampleSize: Int = 1
            while (true) {
                // Doubles while both halved sides still exceed MAX_SIZE. For 8000x6000: 4000 and
                // 3000 exceed 2048, so sampleSize becomes 2; 2000 does not, so decoding yields
                // 4000x3000.
                if ((options.outWidth / sampleSize / 2) > MAX_SIZE && (options.outHeight / sampleSize / 2) > MAX_SIZE) {
                    sampleSize *= 2
                } else {
                    break
                }
            }

            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize
            val bmp = BitmapFactory.decodeFile(file.path, options)
            // A file that cannot be decoded is left as it is
            if (bmp == null)
                return
            // Opening the stream truncates the source file, so the full decode above must finish
            // first.
            val out = FileOutputStream(file.path)
            // Bitmap.compress writes no EXIF, so rotateImageIfRequired has to run before this, or
            // the orientation is lost.
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out)
            out.flush()
            out.close()
            Log.d("FILESIZE", "New: " + File(file.path).length())
        }

        // Holder for picasso target (garbage collected without this)
        private var shareImgTarget: Target? = null

        // Callback to know if an image sharing action has succedeed or not.
        public interface OnImageSharedListener {
            fun onImageShared()
            fun onImageShareFailed()
        }

        // Download (if needed) and share an image on any app that supports sharing images
        public fun shareImage(context:Context, urlOrPath:String, onImageSharedListener: OnImageSharedListener?) {
            // Only one share can be pending; a new call replaces the previous target.
            shareImgTarget = object: Target {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    // Picasso is done with the target, which must not keep the context alive
                    shareImgTarget = null
                    if(bitmap != null) {
                        // Picture is now loaded and ready to be shared
                        shareBitmap(context, bitmap)
                        // Success means the chooser was started, not that the user picked an app.
                        onImageSharedListener?.onImageShared()
                    } else {
                        Log.e(TAG, "Error loading bitmap for sharing image: bitmap is null!")
                        onImageSharedListener?.onImageShareFailed()
                    }
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
                    Log.d(TAG, "onPrepareLoad")
                }

                override fun onBitmapFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
                    Log.e(TAG, "Unable to load bitmap for sharing image!")
                    onImageSharedListener?.onImageShareFailed()
                    shareImgTarget = null
                }
            }

            // Load image from local filesytem or from network
            val requestCreator = when {
                // Any string starting with "http" (https too) is loaded as a URL; everything else
                // is a file path.
                urlOrPath.startsWith("http") -> Picasso.get().load(urlOrPath)
                else -> Picasso.get().load(File(urlOrPath))
            }

            // Load image into target
            requestCreator.into(shareImgTarget!!)
        }

        // Share a bitmap on any app that supports sharing images
        private fun shareBitmap(ctx:Context, bmp: Bitmap)
        {
            // Write image to share into cache folder
            val dirToShareFile = File(ctx.externalCacheDir, CACHE_DIRECTORY)
            dirToShareFile.mkdirs()
            // Fixed name: each share overwrites the previous file.
            val shareFile = File(dirToShareFile, SHARE_FILE_NAME)
            FileOutputStream(shareFile).use { out ->
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, out)
            }

            shareFile.deleteOnExit()
            // The authority must match the FileProvider declared as packageName + ".fileprovider",
            // and its paths must cover this directory.
            val fileProviderUri = FileProvider.getUriForFile(
                    ctx,
                    ctx.applicationContext.packageName + ".fileprovider",
                    shareFile
            )

            // Share intent
            val shareMessage: String = ctx.getString(R.string.share_text)
            var shareIntent = Intent(Intent.ACTION_SEND)
            // NEW_TASK is needed because ctx may not be an Activity.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileProviderUri);
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            shareIntent.setType("image/jpeg") //use actual image type
            val chooserTitle = ctx.getString(R.string.share_chooser_text)
            shareIntent = Intent.createChooser(shareIntent, chooserTitle);
            val resInfoList = ctx.packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfoList) {
                val packageName = resolveInfo.activityInfo.packageName
                // Grants read and write on the URI to every package resolving the chooser intent.
                ctx.grantUriPermission(packageName, fileProviderUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            ctx.startActivity(shareIntent)
        }

        @Throws(IOException::class)
        public fun rotateImageIfRequired(imgPath: File) {
            val ei = ExifInterface(imgPath.path)
            // A missing tag defaults to NORMAL, so the file is left untouched.
            val orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            // Mirrored and transposed orientations fall through and are not changed.
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(imgPath, 90)
                ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(imgPath, 180)
                ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(imgPath, 270)
                else -> {}
            }
        }

        @Throws(IOException::class)
        private fun rotateImage(imgPath: File, degree: Int)
        {
            val bitmap: Bitmap = BitmapFactory.decodeFile(imgPath.path)

            val matrix = Matrix()
            matrix.postRotate(degree.toFloat())
            // A 90 or 270 degree rotation swaps width and height; filter=true smooths the result.
            val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            bitmap.recycle()

            // The rewritten JPEG has no EXIF orientation, so a second call will not rotate it
            // again.
            val bufferedOutputStream = BufferedOutputStream(FileOutputStream(imgPath))
            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedOutputStream)
            bufferedOutputStream.close()

            rotatedBitmap.recycle()
        }

    }
}
