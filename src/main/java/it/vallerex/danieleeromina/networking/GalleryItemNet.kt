/*
 * Gallery client that fixes the gallery endpoint for listing and posting, builds GalleryItem from
 * JSON, and starts file uploads through UploadItemAsyncTask, whose result comes back through its
 * own listener type.
 */
package it.vallerex.danieleeromina.networking

import android.content.Context
import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.entities.GalleryItem
import org.json.JSONObject
import java.io.File

class GalleryItemNet(context: Context, token: String) :
        AuthenticatedItemNet<GalleryItem>(context, token) {

    override fun newItem(jo: JSONObject): GalleryItem {
        return GalleryItem(jo)
    }

    /**
     * Uses API_BASE_URL + API_ENDPOINT_GALLERY_ITEM, so callers pass only the page.
     */
    fun getList(page:Int, listener: OnItemListObtainedListener<GalleryItem>) {
        super.getList(Config.API_BASE_URL+Config.API_ENDPOINT_GALLERY_ITEM, page, listener)
    }

    fun postItem(listener: OnItemPostedListener<GalleryItem>, item: GalleryItem) {
        super.postItem(Config.API_BASE_URL+Config.API_ENDPOINT_GALLERY_ITEM, listener, item)
    }

    interface OnGalleryItemUploadCompletedListener {
        /**
         * The item is nullable and arrives together with an error string.
         */
        fun OnGalleryItemUploaded(galleryItem: GalleryItem?, error: String)
    }

    fun uploadItem(
            token: String,
            file: File,
            listener: OnGalleryItemUploadCompletedListener) {
        // Uses the token passed to this method, not the one given to the constructor.
        UploadItemAsyncTask(token, listener).execute(file)
    }

    companion object {
        val TAG = "GalleryItemNet"
    }
}
