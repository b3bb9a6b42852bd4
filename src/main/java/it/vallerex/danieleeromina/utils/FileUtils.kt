/*
 * Creates new, empty, uniquely named image files and throws IOException when creation fails. The
 * temp variant goes in the app cache directory, with a random UUID prefix and the default ".tmp"
 * suffix. The other goes in the app's external pictures directory, named "danieleeromina_" plus a
 * yyyyMMdd_HHmmss timestamp, with a ".jpg" suffix.
 */
package it.vallerex.danieleeromina.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Environment
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

public class FileUtils{
    companion object {
        private fun getLocalImagePath(ctx:Context): File {
            // getExternalFilesDir returns null when shared storage is unavailable, and the !! then
            // throws.
            return ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        }

        @Throws(IOException::class)
        public fun createTempImageFile(context:Context): File {
            return File.createTempFile(
                    UUID.randomUUID().toString(),
                    null,
                    context.cacheDir
            )
        }

        @SuppressLint("SimpleDateFormat")
        @Throws(IOException::class)
        public fun createImageFile(context:Context): File {
            // Create an image file name
            val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            val storageDir: File? = getLocalImagePath(context)
            // createTempFile adds random characters after the prefix, so two calls within the same
            // second still get different names.
            return File.createTempFile(
                    "danieleeromina_" + timeStamp + "_", ".jpg",
                    storageDir
            )
        }
    }
}
