/*
 * Binds one gallery list item. Its LinearLayout root holds image, like, share and download
 * ImageViews, two progress bars, a ShapeableImageView badge, and description, likes, user name and
 * text badge TextViews. Either inflate overload builds the row and passes it to bind. bind
 * resolves all eleven children by id and returns a binding whose final fields point at them. A row
 * bound once can then be filled through these fields without searching by id again.
 */
package it.vallerex.danieleeromina.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import it.vallerex.danieleeromina.R;

public final class ListitemGalleryBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView galleryListitemDescription;

    @NonNull
    public final ImageView galleryListitemDownloadButton;

    @NonNull
    public final ImageView galleryListitemImage;

    @NonNull
    public final ImageView galleryListitemLikeButton;

    @NonNull
    public final TextView galleryListitemLikes;

    @NonNull
    public final ProgressBar galleryListitemProgress;

    @NonNull
    public final ImageView galleryListitemShareButton;

    @NonNull
    public final ProgressBar galleryListitemShareProgressbar;

    /**
     * This field is typed as ShapeableImageView, a Material ImageView subclass, so callers can use
     * its shape features without casting.
     */
    @NonNull
    public final ShapeableImageView galleryListitemUserBadge;

    @NonNull
    public final TextView galleryListitemUserName;

    @NonNull
    public final TextView galleryListitemUserTextBadge;

    private ListitemGalleryBinding(@NonNull LinearLayout rootView,
            @NonNull TextView galleryListitemDescription,
            @NonNull ImageView galleryListitemDownloadButton,
            @NonNull ImageView galleryListitemImage,
            @NonNull ImageView galleryListitemLikeButton, @NonNull TextView galleryListitemLikes,
            @NonNull ProgressBar galleryListitemProgress,
            @NonNull ImageView galleryListitemShareButton,
            @NonNull ProgressBar galleryListitemShareProgressbar,
            @NonNull ShapeableImageView galleryListitemUserBadge,
            @NonNull TextView galleryListitemUserName,
            @NonNull TextView galleryListitemUserTextBadge) {
        this.rootView = rootView;
        this.galleryListitemDescription = galleryListitemDescription;
        this.galleryListitemDownloadButton = galleryListitemDownloadButton;
        this.galleryListitemImage = galleryListitemImage;
        this.galleryListitemLikeButton = galleryListitemLikeButton;
        this.galleryListitemLikes = galleryListitemLikes;
        this.galleryListitemProgress = galleryListitemProgress;
        this.galleryListitemShareButton = galleryListitemShareButton;
        this.galleryListitemShareProgressbar = galleryListitemShareProgressbar;
        this.galleryListitemUserBadge = galleryListitemUserBadge;
        this.galleryListitemUserName = galleryListitemUserName;
        this.galleryListitemUserTextBadge = galleryListitemUserTextBadge;
    }

    /**
     * getRoot returns the LinearLayout type itself, so callers need no cast.
     */
    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ListitemGalleryBinding inflate(@NonNull LayoutInflater inflater) {
        // The one-argument form passes no parent and attachToParent false, so the row comes back
        // detached and without layout params from a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ListitemGalleryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, inflate returns the row's own LinearLayout rather than parent,
        // while a given parent still supplies layout params for the row.
        View root = inflater.inflate(R.layout.listitem_gallery, parent, false);
        // When attachToParent is true, parent must be non-null. The row is added before bind runs,
        // so if bind fails the row stays attached.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ListitemGalleryBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by resource name.
        int id;
        // Eleven lookups run in field order, and each sets id first, so after a break id names the
        // lookup that came back null.
        missingId: {
            id = R.id.gallery_listitem_description;
            // findChildViewById searches rootView's descendants and returns null when the id is
            // absent. That null leads to the break below rather than to an immediate exception.
            TextView galleryListitemDescription = ViewBindings.findChildViewById(rootView, id);
            if (galleryListitemDescription == null) {
                break missingId;
            }

            id = R.id.gallery_listitem_download_button;
            ImageView galleryListitemDownloadButton = ViewBindings.findChildViewById(rootView, id);
            if (galleryListitemDownloadButton == null) {
                break missingId;
            }

            id = R.id.gallery_listitem_image;
            ImageView galleryListitemImage = ViewBindings.findChildViewById(rootView, id);
            if (galleryListitemImage == null) {
                break missingId;
            }

            id = R.id.gallery_listitem_like_button;
            ImageView galleryListitemLikeButton = ViewBindings.findChildViewById(rootView, id);
            if (galleryListitemLikeButton == null) {
                break missingId;
            }

            id = R.id.gallery_listitem_likes;
            TextView galleryListitemLikes = ViewBindings.findChildViewById(rootView, id);
            if (galleryListitemLikes == null) {
                break missingId;
            }

            id = R.id.gallery_listitem_progress;
            ProgressBar galleryListitemProgress = ViewBindings.findChildViewById(rootView, id);
            if (galleryListitemProgress == null) {
                break missingId;
            }

            id = R.id.gallery_listitem_share_button;
            ImageView galleryListitemShareButton = ViewBindings.findChildViewById(rootView, id);
            if (galleryListitemShareButton == null) {
                break missingId;
            }

            id = R.id.gallery_listitem_share_progressbar;
            ProgressBar galleryListitemShareProgressbar = ViewBindings.findChildViewById(rootView, id);
            if (galleryListitemShareProgressbar == null) {
                break missingId;
            }

            id = R.id.gallery_listitem_user_badge;
            // The result type is inferred from the variable, so a view of another class under this
            // id fails with ClassCastException here rather than through the missing-id path.
            ShapeableImageView galleryListitemUserBadge = ViewBindings.findChildViewById(rootView, id);
            if (galleryListitemUserBadge == null) {
                break missingId;
            }

            id = R.id.gallery_listitem_user_name;
            TextView galleryListitemUserName = ViewBindings.findChildViewById(rootView, id);
            if (galleryListitemUserName == null) {
                break missingId;
            }

            id = R.id.gallery_listitem_user_text_badge;
            TextView galleryListitemUserTextBadge = ViewBindings.findChildViewById(rootView, id);
            if (galleryListitemUserTextBadge == null) {
                break missingId;
            }

            // This is reached only when all eleven views were found. The LinearLayout cast throws
            // ClassCastException if the row root is another type.
            return new ListitemGalleryBinding((LinearLayout) rootView, galleryListitemDescription,
                    galleryListitemDownloadButton, galleryListitemImage, galleryListitemLikeButton,
                    galleryListitemLikes, galleryListitemProgress, galleryListitemShareButton,
                    galleryListitemShareProgressbar, galleryListitemUserBadge,
                    galleryListitemUserName, galleryListitemUserTextBadge);
        }
        // Example: with gallery_listitem_likes and gallery_listitem_user_name both missing, the
        // fifth lookup breaks first, so the message names only gallery_listitem_likes.
        String missingId = rootView.getResources().getResourceName(id);
        // An absent child is reported only through this NullPointerException carrying the full
        // resource name, and no partial binding is ever returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
