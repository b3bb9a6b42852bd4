/*
 * Binds the location layout, whose FrameLayout root holds a map, name and content text views, an
 * image, a navigate button, a progress bar and a linear container. Both inflate overloads build
 * the view and pass it to bind. bind resolves every child by id and builds a binding, and it can
 * also wrap a view that is already inflated. Each field is final and set once in the private
 * constructor, so a binding never changes which views it points at.
 */
package it.vallerex.danieleeromina.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.vallerex.danieleeromina.R;

import org.osmdroid.views.MapView;

public final class FragmentLocationBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView content;

    @NonNull
    public final ImageView image;

    @NonNull
    public final LinearLayout locationContainer;

    @NonNull
    public final ProgressBar locationProgress;

    @NonNull
    public final MapView map;

    @NonNull
    public final TextView name;

    @NonNull
    public final Button navigate;

    private FragmentLocationBinding(@NonNull FrameLayout rootView, @NonNull TextView content,
            @NonNull ImageView image, @NonNull LinearLayout locationContainer,
            @NonNull ProgressBar locationProgress, @NonNull MapView map, @NonNull TextView name,
            @NonNull Button navigate) {
        this.rootView = rootView;
        this.content = content;
        this.image = image;
        this.locationContainer = locationContainer;
        this.locationProgress = locationProgress;
        this.map = map;
        this.name = name;
        this.navigate = navigate;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLocationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLocationBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, inflate returns the layout root itself rather than parent,
        // which is the view bind needs. Here parent only contributes layout params.
        View root = inflater.inflate(R.layout.fragment_location, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLocationBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by resource name.
        int id;
        // The labelled block lets any failed lookup jump straight to the error path while id still
        // holds the id that failed. Reaching the return means all seven children were found.
        missingId: {
            id = R.id.content;
            TextView content = ViewBindings.findChildViewById(rootView, id);
            if (content == null) {
                break missingId;
            }

            id = R.id.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.location_container;
            LinearLayout locationContainer = ViewBindings.findChildViewById(rootView, id);
            if (locationContainer == null) {
                break missingId;
            }

            id = R.id.location_progress;
            ProgressBar locationProgress = ViewBindings.findChildViewById(rootView, id);
            if (locationProgress == null) {
                break missingId;
            }

            id = R.id.map;
            MapView map = ViewBindings.findChildViewById(rootView, id);
            if (map == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = R.id.navigate;
            Button navigate = ViewBindings.findChildViewById(rootView, id);
            if (navigate == null) {
                break missingId;
            }

            // This cast requires the layout root to be a FrameLayout. Any other root type throws
            // ClassCastException here, even after all the children were found.
            return new FragmentLocationBinding((FrameLayout) rootView, content, image,
                    locationContainer, locationProgress, map, name, navigate);
        }
        // Example: if both image and map are absent, the jump happens at image, so the message
        // names image's resource, in the package:id/entry form that getResourceName returns.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
