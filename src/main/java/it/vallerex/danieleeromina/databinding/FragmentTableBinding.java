/*
 * Binds the table layout, a LinearLayout root with three required text views: tableName,
 * tablePeople and tableTitle. Inflation goes through either inflate overload into bind. bind
 * resolves the three children in that order and throws, naming the first one that is absent.
 */
package it.vallerex.danieleeromina.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.vallerex.danieleeromina.R;

public final class FragmentTableBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tableName;

    @NonNull
    public final TextView tablePeople;

    @NonNull
    public final TextView tableTitle;

    private FragmentTableBinding(@NonNull LinearLayout rootView, @NonNull TextView tableName,
            @NonNull TextView tablePeople, @NonNull TextView tableTitle) {
        this.rootView = rootView;
        this.tableName = tableName;
        this.tablePeople = tablePeople;
        this.tableTitle = tableTitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentTableBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentTableBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching returns the LinearLayout root itself, which is what bind
        // needs. parent only provides layout params.
        View root = inflater.inflate(R.layout.fragment_table, parent, false);
        // When attachToParent is true, parent must be non-null, because addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentTableBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by resource name.
        int id;
        // id is reassigned before each of the three lookups, so after a break it holds the id
        // whose lookup returned null.
        missingId: {
            id = R.id.table_name;
            TextView tableName = ViewBindings.findChildViewById(rootView, id);
            if (tableName == null) {
                break missingId;
            }

            id = R.id.table_people;
            TextView tablePeople = ViewBindings.findChildViewById(rootView, id);
            if (tablePeople == null) {
                break missingId;
            }

            id = R.id.table_title;
            TextView tableTitle = ViewBindings.findChildViewById(rootView, id);
            if (tableTitle == null) {
                break missingId;
            }

            // The LinearLayout cast throws ClassCastException if the layout root is another type,
            // even when all three children exist.
            return new FragmentTableBinding((LinearLayout) rootView, tableName, tablePeople,
                    tableTitle);
        }
        // Example: if only table_title is absent, the first two lookups succeed and the message
        // names table_title's resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
