package it.vallerex.danieleeromina.ui.gallery

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.android.volley.AuthFailureError
import com.android.volley.VolleyError
import com.google.android.material.snackbar.Snackbar

import it.vallerex.danieleeromina.DeRApplication
import it.vallerex.danieleeromina.MainActivity
import it.vallerex.danieleeromina.R
import it.vallerex.danieleeromina.entities.GalleryItem
import it.vallerex.danieleeromina.entities.Like
import it.vallerex.danieleeromina.networking.AuthenticatedItemNet
import it.vallerex.danieleeromina.networking.GalleryItemNet
import it.vallerex.danieleeromina.networking.LikeNet
import it.vallerex.danieleeromina.utils.SharedPreferencesManager

import java.io.File

/**
 * Paged gallery list with pull-to-refresh, like toggling, photo upload and a 5 second poll for new
 * posts that runs only between onStart and onStop.
 */
class GalleryFragment : Fragment(), GalleryRecyclerAdapter.GalleryItemListener, SwipeRefreshLayout.OnRefreshListener {
    internal lateinit var grAdapter: GalleryRecyclerAdapter

    lateinit private var galleryItemNet : GalleryItemNet

    lateinit private var recyclerView: RecyclerView
    lateinit private var swipeRefreshLayout: SwipeRefreshLayout
    lateinit private var uploadingBanner: View

    private val galleryStream = ArrayList<GalleryItem>()
    /**
     * Advanced only when the server reports more items, and reset to 0 by onRefresh.
     */
    private var nextPage = 0 // The next page to be downloaded
    /**
     * Once false, loadItems returns without a request until onRefresh sets it back to true.
     */
    private var moreItemsAvailable = true // Usually false when reaching the end of the downloading
    /**
     * Bound to the main looper so the polling callback runs on the UI thread and can read the
     * RecyclerView.
     */
    private val checkForNewPostsHandler = Handler(Looper.getMainLooper()) // Used for checking for new posts every N seconds

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_gallery, container, false)

        // Check token
        val activity = activity!!
        val deRApplication = activity.applicationContext as DeRApplication
        val token = deRApplication.token
        // Without a token the user is logged out and the bare layout is returned; nothing below is
        // wired up.
        if(token == null) {
            (activity as MainActivity).logout()
            return view
        }

        // Prepare DC
        galleryItemNet = GalleryItemNet(context!!, token.token)

        // Grab handles on the stuff
        uploadingBanner = view.findViewById(R.id.gallery_uploading)
        recyclerView = view.findViewById(R.id.gallery_recyclerview)
        swipeRefreshLayout = view.findViewById(R.id.gallery_swiperefresh)
        swipeRefreshLayout.setOnRefreshListener(this)

        // Build recycler view for gallery items
        loadItems(nextPage) // This uses grAdapter on completion
        grAdapter = GalleryRecyclerAdapter(activity, galleryStream)
        grAdapter.onGalleryItemListener = this
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, RecyclerView.VERTICAL, false)
        recyclerView.adapter = grAdapter

        return view
    }

    override fun onStart() {
        super.onStart()
        (activity as MainActivity).showFab(true)

        // Start checking for new posts
        checkForNewPosts()
    }

    override fun onStop() {
        (activity as MainActivity).showFab(false)

        // Stop checking for new posts
        checkForNewPostsHandler.removeCallbacksAndMessages(null)

        super.onStop()
    }

    companion object {
        val TAG = "GalleryFragment"
    }

    //GalleryRecyclerAdapter implementation for clicks
    override fun OnGalleryItemClickedListener(item: GalleryItem) {
        val intent = Intent(context, GalleryFullscreenViewerActivity::class.java)
        intent.putExtra(GalleryFullscreenViewerActivity.EXTRAS_IMGURL, item.getUrl())
        startActivity(intent)
    }

    // GalleryRecyclerAdapter implementation for "like" clicks
    override fun OnGalleryItemLikedListener(item: GalleryItem) {
        // Exec like/unlike
        if(context == null)
            return;

        // Check token
        val activity = activity!!
        val deRApplication = activity.applicationContext as DeRApplication
        val token = deRApplication.token
        val likeNet = LikeNet(context!!, token!!.token)

        // A null currentUserLike means this tap adds a like. Otherwise the existing like is
        // deleted by its id.
        if(item.currentUserLike == null) {
            val like = Like(item.id, deRApplication.token!!.userId)
            likeNet.postItem(object : AuthenticatedItemNet.OnItemPostedListener<Like> {
                override fun OnItemPosted(l: Like) {
                    item.currentUserLike = l
                    grAdapter.notifyDataSetChanged()
                }

                override fun OnError(error: VolleyError) {
                    Log.e(TAG, error.message ?: "")
                    Toast.makeText(context, R.string.gallery_like_error, Toast.LENGTH_SHORT).show()
                }
            }, like)
        } else {
            likeNet.deleteItem(object : AuthenticatedItemNet.OnItemDeletedListener<Like> {
                override fun OnItemDeleted() {
                    item.currentUserLike = null
                    // Refresh items if the current user was the first to like this item
                    val firstUserLiked = item.firstUserLiked
                    // The server-side first liker of this item changes only when it was the
                    // current user, so only then is page 0 reloaded. Otherwise the local state is
                    // enough.
                    if(firstUserLiked != null && firstUserLiked.id == deRApplication.token!!.userId)
                        onRefresh()
                    grAdapter.notifyDataSetChanged()
                }

                override fun OnError(error: VolleyError) {
                    Log.e(TAG, error.message ?: "")
                    Toast.makeText(context, R.string.gallery_dislike_error, Toast.LENGTH_SHORT).show()
                }

            }, item.currentUserLike!!.id)
        }
    }

    // GalleryRecyclerAdapter implementation for infinite scroller
    override fun OnGalleryLastItemScrolledListener() {
            // This is a no-op once the last page was reached, because loadItems checks
            // moreItemsAvailable.
            loadItems(nextPage)
    }

    fun onPhotoTaken(gi: GalleryItem) {
        val loc = File(gi.imageUrl)
        // The photo must exist at a local path. A missing file is only logged and never uploaded.
        if(loc.exists()) {
            val deRApplication = activity?.applicationContext as DeRApplication
            val token = deRApplication.token?.token
            if(token == null) {
                Log.e(TAG, "Unable to post photo: no token!")
                return
            }

            setUploading(true)

            galleryItemNet.uploadItem(token, loc, object : GalleryItemNet.OnGalleryItemUploadCompletedListener {
                override fun OnGalleryItemUploaded(gi : GalleryItem?, error : String) {
                    setUploading(false)
                    // A non-empty error string means failure. An empty error with a null item is
                    // also shown as failure.
                    if(error.length != 0) {
                        if (view != null)
                            Snackbar.make(view!!, getString(R.string.upload_galleryitem_error) + ": " + error, Snackbar.LENGTH_SHORT).show()
                    } else if(gi != null) {
                        // Immediately put the uploaded item in our items
                        galleryStream.add(0, gi)
                        // The new item goes in at index 0 because position 0 is the newest item,
                        // as the polling check assumes.
                        grAdapter.notifyDataSetChanged()

                        // Scroll to that item
                        recyclerView.smoothScrollToPosition(0)
                    } else if (view != null) {
                        Snackbar.make(view!!, getString(R.string.upload_galleryitem_error), Snackbar.LENGTH_SHORT).show()
                    }
                }
            })
        } else {
            Log.e(TAG, "Unable to find file " + loc.path + " for upload")
        }
    }

    // When user refreshes
    override fun onRefresh() {
        // Re-enables paging and restarts from page 0. The page 0 response replaces the whole list.
        moreItemsAvailable = true
        nextPage = 0
        loadItems(0)
    }

    private fun loadItems(pageNumber: Int) {
        // Avoid duplicate downloads
        if(!moreItemsAvailable)
            return;

        // Proceed with download
        galleryItemNet.getList(pageNumber, object : AuthenticatedItemNet.OnItemListObtainedListener<GalleryItem> {
            // This pageNumber is the callback's own parameter and shadows the outer one.
            override fun OnItemListObtained(items: ArrayList<GalleryItem>?, pageNumber: Int, moreItemsAvailable: Boolean) {
                if(items == null) {
                    Log.e(TAG, "Gallery request successful but no items received!")
                    return
                }

                // First page: clear the list and update the cache
                if(pageNumber == 0) {
                    // Page 0 replaces the list and ends the refresh spinner; later pages append.
                    // Only page 0 is written to the cache.
                    galleryStream.clear()
                    swipeRefreshLayout.isRefreshing = false
                    if(context != null)
                        SharedPreferencesManager.saveGalleryCache(context!!, items)
                }

                // Add items to the ones we have
                galleryStream.addAll(items)
                grAdapter.notifyDataSetChanged()

                // More items available?
                this@GalleryFragment.moreItemsAvailable = moreItemsAvailable;
                grAdapter.moreItemsAvailable = moreItemsAvailable
                if(moreItemsAvailable)
                    // On the last page nextPage stays put, and the moreItemsAvailable flag stops
                    // any further request.
                    nextPage++
            }

            override fun OnError(error: VolleyError) {
                // Check if an auth error
                if (error is AuthFailureError) {
                    (activity as MainActivity).logout() // Relog my dude
                } else {
                    // Other kinda error, normal
                    Log.e(TAG, "Unable to download gallery list: ${error}")
                    swipeRefreshLayout.isRefreshing = false
                    if (view != null) {
                        Snackbar.make(view!!, R.string.gallery_network_error, Snackbar.LENGTH_SHORT).show()
                    }

                    // Try with the cache!
                    if(pageNumber == 0 && context != null) {
                        val galleryItems = SharedPreferencesManager.loadGalleryCache(context!!)
                        if (galleryItems != null) {
                            // Add items to the ones we have
                            galleryStream.clear()
                            swipeRefreshLayout.isRefreshing = false
                            galleryStream.addAll(galleryItems)
                            grAdapter.notifyDataSetChanged()

                            // We don't know if there are more items, so we report false
                            this@GalleryFragment.moreItemsAvailable = false;
                            // Paging stays off for cached data until a successful refresh sets it
                            // back.
                            grAdapter.moreItemsAvailable = moreItemsAvailable
                        }
                    }
                }
            }
        })
    }

    fun setUploading(uploading: Boolean) {
        uploadingBanner.visibility = if(uploading) View.VISIBLE else View.GONE
    }

    // Used for checking for new posts every N seconds
    // Will only fetch new items if we're seeing the latest items (not scrolled down)
    private fun checkForNewPosts() {
        // Are we seeing the top of the list before start checking?
        if((recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
            // Get latest photos and refresh UI
            onRefresh()
        }

        // Reschedule us again in a few seconds... forever!
        checkForNewPostsHandler.postDelayed({ checkForNewPosts() }, 5000);
    }
}
