/*
 * Binds the places layout, whose FrameLayout root holds a map, a hint text view, and info views
 * for an icon, title, time, description and a panel. inflate, with or without a parent, builds the
 * view and passes it to bind. bind checks every required child by id, in field order, and only
 * then builds the binding, whose final fields fix which views it references.
 */
package it.vallerex.danieleeromina.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.vallerex.danieleeromina.R;

import org.osmdroid.views.MapView;

public final class FragmentPlacesBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final MapView map;

    @NonNull
    public final TextView placesHint;

    @NonNull
    public final TextView placesInfoDescr;

    @NonNull
    public final ImageView placesInfoIcon;

    @NonNull
    public final LinearLayout placesInfoPanel;

    @NonNull
    public final TextView placesInfoTime;

    @NonNull
    public final TextView placesInfoTitle;

    private FragmentPlacesBinding(@NonNull FrameLayout rootView, @NonNull MapView map,
            @NonNull TextView placesHint, @NonNull TextView placesInfoDescr,
            @NonNull ImageView placesInfoIcon, @NonNull LinearLayout placesInfoPanel,
            @NonNull TextView placesInfoTime, @NonNull TextView placesInfoTitle) {
        this.rootView = rootView;
        this.map = map;
        this.placesHint = placesHint;
        this.placesInfoDescr = placesInfoDescr;
        this.placesInfoIcon = placesInfoIcon;
        this.placesInfoPanel = placesInfoPanel;
        this.placesInfoTime = placesInfoTime;
        this.placesInfoTitle = placesInfoTitle;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPlacesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPlacesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attachToRoot false takes layout params from parent but still returns
        // the inflated FrameLayout rather than parent, so bind gets the right root.
        View root = inflater.inflate(R.layout.fragment_places, parent, false);
        // When attachToParent is true, parent must be non-null, because parent.addView is called
        // directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPlacesBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by resource name.
        int id;
        // Seven lookups run in a fixed order. id is reassigned before each one, so after a break
        // it names exactly the lookup that returned null.
        missingId: {
            id = R.id.map;
            // findChildViewById searches the descendants of rootView and returns null when the id
            // is absent or rootView is not a ViewGroup, so a bare view fails here at the first
            // lookup.
            MapView map = ViewBindings.findChildViewById(rootView, id);
            if (map == null) {
                break missingId;
            }

            id = R.id.places_hint;
            TextView placesHint = ViewBindings.findChildViewById(rootView, id);
            if (placesHint == null) {
                break missingId;
            }

            id = R.id.places_info_descr;
            TextView placesInfoDescr = ViewBindings.findChildViewById(rootView, id);
            if (placesInfoDescr == null) {
                break missingId;
            }

            id = R.id.places_info_icon;
            ImageView placesInfoIcon = ViewBindings.findChildViewById(rootView, id);
            if (placesInfoIcon == null) {
                break missingId;
            }

            id = R.id.places_info_panel;
            LinearLayout placesInfoPanel = ViewBindings.findChildViewById(rootView, id);
            if (placesInfoPanel == null) {
                break missingId;
            }

            id = R.id.places_info_time;
            TextView placesInfoTime = ViewBindings.findChildViewById(rootView, id);
            if (placesInfoTime == null) {
                break missingId;
            }

            id = R.id.places_info_title;
            TextView placesInfoTitle = ViewBindings.findChildViewById(rootView, id);
            if (placesInfoTitle == null) {
                break missingId;
            }

            // This is reached only when all seven children are non-null. The FrameLayout cast
            // throws ClassCastException if the layout root has another type.
            return new FragmentPlacesBinding((FrameLayout) rootView, map, placesHint,
                    placesInfoDescr, placesInfoIcon, placesInfoPanel, placesInfoTime,
                    placesInfoTitle);
        }
        // Example: with places_hint missing, the block breaks at the second lookup, id equals
        // R.id.places_hint, and the message of the thrown NullPointerException ends with that
        // resource's full name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
