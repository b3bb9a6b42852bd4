/*
 * Wraps the inflated info layout, whose root is a ScrollView and which exposes no child views, so
 * the binding holds only that root. Both inflate overloads end in bind, and bind can also wrap a
 * view that is already inflated.
 */
package it.vallerex.danieleeromina.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import it.vallerex.danieleeromina.R;

public final class FragmentInfoBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    private FragmentInfoBinding(@NonNull ScrollView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentInfoBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, inflate returns the layout's own root instead of parent, so
        // bind always receives the ScrollView. A given parent still supplies its layout params.
        View root = inflater.inflate(R.layout.fragment_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentInfoBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new FragmentInfoBinding((ScrollView) rootView);
    }
}
