/*
 * Binds the privacy layout, a ScrollView root with one required text view, privacyContent. The
 * inflate overloads build the view and call bind. bind either finds that child and returns the
 * binding or throws with the missing id's resource name.
 */
package it.vallerex.danieleeromina.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.vallerex.danieleeromina.R;

public final class FragmentPrivacyBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView privacyContent;

    private FragmentPrivacyBinding(@NonNull ScrollView rootView,
            @NonNull TextView privacyContent) {
        this.rootView = rootView;
        this.privacyContent = privacyContent;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPrivacyBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, inflate returns the ScrollView itself rather than parent, and
        // bind then casts it.
        View root = inflater.inflate(R.layout.fragment_privacy, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPrivacyBinding bind(@NonNull View rootView) {
        // Looks up the required child; if missing, it is reported by resource name.
        int id;
        // With a single lookup, the label only separates the success return from the error path. A
        // break leaves id equal to R.id.privacy_content.
        missingId: {
            id = R.id.privacy_content;
            TextView privacyContent = ViewBindings.findChildViewById(rootView, id);
            if (privacyContent == null) {
                break missingId;
            }

            // The ScrollView cast fails with ClassCastException if the layout root is another
            // type.
            return new FragmentPrivacyBinding((ScrollView) rootView, privacyContent);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
