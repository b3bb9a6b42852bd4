/*
 * Ties the generic dynamic content layout to typed fields. inflate creates the views without
 * attaching them, adds the root to a parent only on request, and passes the root to bind. bind
 * looks up container, content, image and name below that root in that order. Either all four are
 * found and stored once, or bind throws with the resource name of the first one absent.
 */
package it.vallerex.danieleeromina.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.vallerex.danieleeromina.R;

/**
 * Binding for fragment_generic_dynamic_content: a ScrollView root whose LinearLayout container
 * holds the image, the name and the content.
 */
public final class FragmentGenericDynamicContentBinding implements ViewBinding {
    /**
     * The outermost view of the inflated tree, returned by getRoot.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView content;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView name;

    private FragmentGenericDynamicContentBinding(@NonNull ScrollView rootView,
            @NonNull LinearLayout container, @NonNull TextView content, @NonNull ImageView image,
            @NonNull TextView name) {
        this.rootView = rootView;
        this.container = container;
        this.content = content;
        this.image = image;
        this.name = name;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentGenericDynamicContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentGenericDynamicContentBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToParent false keeps the returned view the layout's own
        // ScrollView root, which the cast in bind needs; adding it to the parent is a separate
        // step.
        View root = inflater.inflate(R.layout.fragment_generic_dynamic_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentGenericDynamicContentBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by resource name.
        int id;
        // The order of the lookups decides which absence is reported: with both image and name
        // absent, the block breaks at image and the message names R.id.image.
        missingId: {
            id = R.id.container;
            // The container is found by id like any other child, so bind succeeds only if that
            // view carries the container id in the layout.
            LinearLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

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

            id = R.id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            // A root that is not a ScrollView fails this cast, and it does so only after all four
            // children have been found.
            return new FragmentGenericDynamicContentBinding((ScrollView) rootView, container,
                    content, image, name);
        }
        String missingId = rootView.getResources().getResourceName(id);
        // The absent view surfaces as a NullPointerException carrying its full resource name, for
        // example the entry for content.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
