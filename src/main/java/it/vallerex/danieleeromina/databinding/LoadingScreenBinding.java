/*
 * Binds the loading screen layout, whose root is itself a ProgressBar with no children to look up.
 * bind checks for null and then casts the same view twice, so getRoot() and loadingScreen return
 * one and the same ProgressBar.
 */
package it.vallerex.danieleeromina.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import it.vallerex.danieleeromina.R;

public final class LoadingScreenBinding implements ViewBinding {
    @NonNull
    private final ProgressBar rootView;

    @NonNull
    public final ProgressBar loadingScreen;

    private LoadingScreenBinding(@NonNull ProgressBar rootView,
            @NonNull ProgressBar loadingScreen) {
        this.rootView = rootView;
        this.loadingScreen = loadingScreen;
    }

    @Override
    @NonNull
    public ProgressBar getRoot() {
        return rootView;
    }

    @NonNull
    public static LoadingScreenBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoadingScreenBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, inflate returns the ProgressBar root rather than parent, so the
        // casts in bind apply to the inflated view.
        View root = inflater.inflate(R.layout.loading_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoadingScreenBinding bind(@NonNull View rootView) {
        // Casting null does not throw, so without this check a null would pass both casts and be
        // stored in the binding.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        ProgressBar loadingScreen = (ProgressBar) rootView;

        return new LoadingScreenBinding((ProgressBar) rootView, loadingScreen);
    }
}
