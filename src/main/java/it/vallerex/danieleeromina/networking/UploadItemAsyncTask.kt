/*
 * Uploads one image file to the gallery upload endpoint as an authenticated multipart request, off
 * the main thread. doInBackground shrinks large files, sends the file part named "image" and
 * parses the first response entry as JSON. onPostExecute then reports either a GalleryItem with
 * the server's message or a generic error to the listener.
 */
package it.vallerex.danieleeromina.networking

import android.os.AsyncTask
import android.util.Log
import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.entities.GalleryItem
import it.vallerex.danieleeromina.utils.ImageUtils
import java.io.File
import java.io.IOException
import org.json.JSONObject

class UploadItemAsyncTask(val token: String, val listener: GalleryItemNet.OnGalleryItemUploadCompletedListener): AsyncTask<File, Void, JSONObject?>() {

    override fun doInBackground(vararg params: File?): JSONObject? {
        // With no file, an empty JSONObject is returned. It lacks "success", so it is reported as
        // "Server error".
        if(params.isEmpty() || params[0] == null) {
            Log.e(TAG, "No image file received")
            return JSONObject()
        }
        val f = params[0]!!

        //If the file is too big, resize it before upload
        if(f.length() >= Config.MAX_UPLOAD_IMAGE_SIZE) {
            ImageUtils.resizeImage(f)
        }

        val multipartUploadRequest: AuthenticatedMultipartRequest =
            AuthenticatedMultipartRequest(
                token,
                Config.API_BASE_URL + Config.API_ENDPOINT_GALLERY_ITEM + "/upload.php",
                "UTF-8"
            )

        //Attach file
        multipartUploadRequest.addFilePart("image", f)

        //Obtain response
        try {
            val serverResponse = multipartUploadRequest.finish()
            // Only the first entry is parsed, and an empty response becomes an empty object.
            for (i in serverResponse) {
                return JSONObject(i)
            }
            return JSONObject("{}")
        } catch (e: IOException) {
            Log.e(TAG, "Unable to send image to server: $e")
            // A null result also ends up as "Server error" in onPostExecute.
            return null
        }
    }

    override fun onPostExecute(result: JSONObject?) {
        super.onPostExecute(result)

        // Only the presence of "success" is checked, not its value, and a missing "record" gives a
        // null item.
        if(result != null && result.has("success")) {
                val record = result.optJSONObject("record")

                var item: GalleryItem? = null
                if(record != null)
                    item = GalleryItem(record)
                listener.OnGalleryItemUploaded(item, result.getString("errorMessage"))
        } else {
            listener.OnGalleryItemUploaded(null, "Server error")

        }
    }

    companion object {
        val TAG = UploadItemAsyncTask::class.java.simpleName
    }
}
