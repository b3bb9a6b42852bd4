/*
 * Ties the share screen's layout to typed fields. Both inflate methods create the views without
 * attaching them, add the root to a parent only when asked, and always end in bind. bind finds the
 * four required children below the root, in a fixed order, and stores them once through the
 * private constructor. A binding therefore either holds every view or is never created, and the
 * failure names the resource of the first absent one.
 */
package it.vallerex.danieleeromina.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.vallerex.danieleeromina.R;

/**
 * Binding for activity_share: a LinearLayout root with the complete and loading texts and the
 * determinate and indeterminate progress bars.
 */
public final class ActivityShareBinding implements ViewBinding {
    /**
     * The outermost view of the inflated tree, which getRoot hands back so callers get the whole
     * layout at once.
     */
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView shareComplete;

    @NonNull
    public final TextView shareLoading;

    @NonNull
    public final ProgressBar shareProgressDet;

    @NonNull
    public final ProgressBar shareProgressInd;

    private ActivityShareBinding(@NonNull LinearLayout rootView, @NonNull TextView shareComplete,
            @NonNull TextView shareLoading, @NonNull ProgressBar shareProgressDet,
            @NonNull ProgressBar shareProgressInd) {
        this.rootView = rootView;
        this.shareComplete = shareComplete;
        this.shareLoading = shareLoading;
        this.shareProgressDet = shareProgressDet;
        this.shareProgressInd = shareProgressInd;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and is never attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityShareBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is passed as false even when attaching, so inflate returns the layout's
        // own root rather than the parent; the parent still supplies layout params, and addView
        // attaches that root afterwards.
        View root = inflater.inflate(R.layout.activity_share, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityShareBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by resource name.
        int id;
        // Each id is assigned before its lookup, so a break leaves id naming the view that failed:
        // if share_loading is absent, id equals R.id.share_loading at the break and the message
        // names it, although share_complete was found.
        missingId: {
            id = R.id.share_complete;
            // findChildViewById searches the children of rootView and their descendants, not
            // rootView itself, and returns null when rootView is not a ViewGroup.
            TextView shareComplete = ViewBindings.findChildViewById(rootView, id);
            if (shareComplete == null) {
                break missingId;
            }

            id = R.id.share_loading;
            TextView shareLoading = ViewBindings.findChildViewById(rootView, id);
            if (shareLoading == null) {
                break missingId;
            }

            id = R.id.share_progress_det;
            ProgressBar shareProgressDet = ViewBindings.findChildViewById(rootView, id);
            if (shareProgressDet == null) {
                break missingId;
            }

            id = R.id.share_progress_ind;
            ProgressBar shareProgressInd = ViewBindings.findChildViewById(rootView, id);
            if (shareProgressInd == null) {
                break missingId;
            }

            // The root is cast to LinearLayout, so a view of another type passed to bind throws
            // ClassCastException here even when all four children exist.
            return new ActivityShareBinding((LinearLayout) rootView, shareComplete, shareLoading,
                    shareProgressDet, shareProgressInd);
        }
        // getResourceName gives the full package:type/entry form of the id, which makes the
        // message point at the exact layout entry.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
