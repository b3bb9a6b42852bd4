/*
 * Shows a scrolling gallery feed in which each row holds an item's thumbnail, author badge, name,
 * description, like summary and a like button, plus download and share actions. Rows are built and
 * wired once in onCreateViewHolder, then filled for each position by ViewHolder.setItem, which
 * stores the bound GalleryItem in the row's tag. Every click handler reads that tag at click time,
 * so a recycled row acts on the item it currently shows. Clicks, finished like animations and
 * reaching the last row go out through GalleryItemListener. Downloads go to DownloadManager and
 * shares go to ImageUtils.shareImage, with the adapter-wide sharing flag allowing one share at a
 * time.
 */
package it.vallerex.danieleeromina.ui.gallery

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import it.vallerex.danieleeromina.Config
import it.vallerex.danieleeromina.MainActivity
import it.vallerex.danieleeromina.R
import it.vallerex.danieleeromina.entities.GalleryItem
import it.vallerex.danieleeromina.utils.ImageUtils
import it.vallerex.danieleeromina.utils.ViewUtils

/**
 * dataset is read only by position and size here; the adapter never edits it, so whoever appends
 * items must notify the adapter for new rows to appear.
 */
class GalleryRecyclerAdapter(
    private val activityContext: Activity,
    private val dataset: ArrayList<GalleryItem>
) : RecyclerView.Adapter<GalleryRecyclerAdapter.ViewHolder>() {

    /**
     * Optional receiver of item events; every call site checks it for null first, so leaving it
     * unset just drops the events.
     */
    var onGalleryItemListener: GalleryItemListener? = null
    /**
     * True from a share tap until ImageUtils reports success or failure; while it is set, a share
     * tap on any row only shows a toast.
     */
    private var sharing = false
    /**
     * Set by the owner to say whether more pages can load; read on each bind to decide whether the
     * last row shows its progress view.
     */
    var moreItemsAvailable = true

    /**
     * Looks up the row's child views once, at creation, so each bind only assigns values.
     */
    class ViewHolder(val view: LinearLayout) : RecyclerView.ViewHolder(view) {

        val userImageBadge = view.findViewById<AppCompatImageView>(R.id.gallery_listitem_user_badge)
        val userTextBadge = view.findViewById<TextView>(R.id.gallery_listitem_user_text_badge)
        val userName = view.findViewById<TextView>(R.id.gallery_listitem_user_name)
        val image = view.findViewById<ImageView>(R.id.gallery_listitem_image)
        val description = view.findViewById<TextView>(R.id.gallery_listitem_description)
        val likes = view.findViewById<TextView>(R.id.gallery_listitem_likes)
        val likeButton = view.findViewById<ImageView>(R.id.gallery_listitem_like_button)
        val progress = view.findViewById<View>(R.id.gallery_listitem_progress)

        /**
         * isLast and more together control the trailing progress view, which shows only when both
         * are true.
         */
        fun setItem(item: GalleryItem, isLast: Boolean, more: Boolean) {
            // Set element tag
            view.tag = item

            // Image
            Picasso.get()
                .load(item.getThumbUrl())
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(image)

            // User
            if (item.author.picture != null && item.author.picture.count() > 0) {
                // An author with a non-empty picture gets the image badge and the text badge is
                // hidden; the else branch does the reverse, so a recycled row never shows both.
                userImageBadge.visibility = View.VISIBLE
                userTextBadge.visibility = View.GONE

                Picasso.get()
                    .load(item.author.getPictureUrl())
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .into(userImageBadge)
            } else {
                userImageBadge.visibility = View.GONE
                userTextBadge.visibility = View.VISIBLE
                // The text badge shows the first character of the author's name, coloured per
                // author by ViewUtils.
                userTextBadge.text = item.author.name.substring(0, 1)
                ViewUtils.colorizeUserBadge(userTextBadge, item.author)
            }
            userName.text = item.author.name + " " + item.author.surname

            // Description
            if (item.description.count() > 0) {
                // Visibility is set in both branches so a row reused from an item without a
                // description shows the text again.
                description.visibility = View.VISIBLE
                description.text = item.description
            } else {
                description.visibility = View.GONE
            }

            // Likes
            if (item.likes == 0)
                // Worked example: likes 0 gives an empty line, 1 gives the single-like string with
                // the first liker's name, and 3 gives the plural string with that name and 2 for
                // the others.
                likes.text = ""
            else if (item.likes == 1)
                likes.text = String.format(
                    likes.context.getString(R.string.gallery_liked_single),
                    item.firstUserLiked?.name
                )
            else
                likes.text = String.format(
                    likes.context.getString(R.string.gallery_liked_by),
                    item.firstUserLiked?.name,
                    item.likes - 1
                )
            // The background reflects whether the current user has liked the item and is chosen on
            // every bind, so recycled rows do not keep an earlier state.
            likeButton.background = ContextCompat.getDrawable(
                likeButton.context,
                if (item.currentUserLike != null)
                    R.drawable.gallery_like_button_background_active
                else
                    R.drawable.gallery_like_button_background_inactive
            )

            // Pending item - add visible progress
            progress.visibility = if (isLast && more) View.VISIBLE else View.GONE
        }
    }

    /**
     * Listeners are attached here once per created row rather than on each bind; they find their
     * item through the row tag set in setItem.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflate view
        val view = LayoutInflater.from(parent.context).inflate(R.layout.listitem_gallery, parent, false) as LinearLayout

        // Click listener
        view.setOnClickListener { v: View? ->
            if (v != null && onGalleryItemListener != null)
                onGalleryItemListener!!.OnGalleryItemClickedListener(v.tag as GalleryItem)
        }

        // Setup like button
        val likeButton = view.findViewById<ImageView>(R.id.gallery_listitem_like_button)
        // The listener hears about the like only when the animation ends, not at the tap itself.
        likeButton.setOnClickListener { v: View? ->
            if (v != null) {
                // Each click gets its own animation, so every tapped row is reported when its
                // animation ends.
                val likeButtonAnimation = AnimationUtils.loadAnimation(v.context, R.anim.like_button)
                likeButtonAnimation.setAnimationListener(object : Animation.AnimationListener{
                    override fun onAnimationStart(animation: Animation?) {}
                    override fun onAnimationRepeat(animation: Animation?) {}

                    override fun onAnimationEnd(animation: Animation?) {
                        // Get view
                        val v = v.parent.parent.parent as View
                        if (onGalleryItemListener != null)
                            onGalleryItemListener!!.OnGalleryItemLikedListener(v.tag as GalleryItem)
                    }
                })
                likeButton.startAnimation(likeButtonAnimation)
            }
        }

        // Setup download button
        val downloadButton = view.findViewById<ImageView>(R.id.gallery_listitem_download_button)
        downloadButton.setOnClickListener { v: View? ->
            if (v != null) {
                // Check for download permissions
                val permissionCheck = ContextCompat.checkSelfPermission(
                    v.context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                // Without write permission the tap only requests it, using
                // MainActivity.MY_PERMISSIONS_REQUEST as the request code, and returns; the
                // download starts on a later tap once permission is granted.
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                        activityContext,
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        MainActivity.MY_PERMISSIONS_REQUEST
                    )
                    return@setOnClickListener
                }

                // Get view
                val v = v.parent.parent.parent as View

                // Download image
                val imageUri = Uri.parse(Config.MEDIA_BASE_URL + (v.tag as GalleryItem).imageUrl)
                val request = DownloadManager.Request(imageUri)
                // The file goes to the public Pictures directory, named with the current time in
                // milliseconds so repeated downloads of the same image get distinct names.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "anna-e-marco-" + System.currentTimeMillis() + ".jpg")
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                // enqueue hands the transfer to the system download service, which shows a
                // notification when it completes.
                val downloadManager = v.context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    downloadManager.enqueue(request)

                // Simulate progress for download
                val progressView = v.findViewById<ProgressBar>(R.id.gallery_listitem_share_progressbar)
                // The progress bar shows for a fixed 1000 ms and then swaps back to the button
                // with a toast; it does not follow the real transfer.
                progressView.visibility = View.VISIBLE
                downloadButton.visibility = View.GONE
                Handler(Looper.getMainLooper()).postDelayed({
                    progressView.visibility = View.GONE
                    downloadButton.visibility = View.VISIBLE
                    Toast.makeText(v.context, R.string.image_download_started, Toast.LENGTH_SHORT).show()
                }, 1000)
            }
        }

        // Setup share button
        val shareButton = view.findViewById<ImageView>(R.id.gallery_listitem_share_button)
        shareButton.setOnClickListener { v: View? ->
            if (v != null) {
                // Checked first so that a second tap, on this row or any other, cannot start a
                // share in parallel.
                if (sharing) {
                    Toast.makeText(v.context, R.string.image_share_already_sharing, Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // Get view
                sharing = true
                val itemView = v.parent.parent.parent as View

                // Show progress
                val progressBar = itemView.findViewById<ProgressBar>(R.id.gallery_listitem_share_progressbar)
                // The share button is hidden while the progress bar shows; both outcomes below
                // restore them and clear sharing.
                progressBar.visibility = View.VISIBLE
                shareButton.visibility = View.GONE

                // Shared image
                ImageUtils.shareImage(
                    v.context,
                    Config.MEDIA_BASE_URL + (itemView.tag as GalleryItem).imageUrl,
                    object : ImageUtils.Companion.OnImageSharedListener {
                        override fun onImageShared() {
                            progressBar.visibility = View.GONE
                            shareButton.visibility = View.VISIBLE
                            sharing = false
                        }

                        // Failure differs from success only by the toast.
                        override fun onImageShareFailed() {
                            progressBar.visibility = View.GONE
                            shareButton.visibility = View.VISIBLE
                            Toast.makeText(v.context, R.string.image_share_fail, Toast.LENGTH_SHORT).show()
                            sharing = false
                        }
                    }
                )
            }
        }

        // Return view holder
        return ViewHolder(view)
    }

    override fun getItemCount() = dataset.size

    /**
     * Binding the final position asks the listener for more items; this fires each time that row
     * is bound again, for example when it scrolls back into view.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Fetch more items when reaching the last element
        if (position == itemCount - 1 && onGalleryItemListener != null)
            onGalleryItemListener!!.OnGalleryLastItemScrolledListener()

        // With 10 items, only position 9 gets isLast true, so only that row can show the progress
        // view, and only while moreItemsAvailable is true.
        holder.setItem(dataset[position], position == itemCount - 1, moreItemsAvailable)
    }

    /**
     * The liked callback comes after the like animation, and the last-item callback comes on
     * binding the last position.
     */
    interface GalleryItemListener {
        fun OnGalleryItemClickedListener(item: GalleryItem)
        fun OnGalleryItemLikedListener(item: GalleryItem)
        fun OnGalleryLastItemScrolledListener()
    }

    companion object {
        /**
         * The class's simple name, for use as a log tag.
         */
        val TAG: String = GalleryRecyclerAdapter::class.java.simpleName
    }
}
