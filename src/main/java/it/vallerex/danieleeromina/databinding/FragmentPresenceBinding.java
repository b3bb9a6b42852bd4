/*
 * Binds the presence layout, whose ScrollView root holds the presenceYes, presenceNo and
 * presenceSumbit buttons, a notes EditText, a progress bar, two answered text views and three
 * linear containers. Views arrive through an inflate overload or go straight to bind. bind
 * resolves the ten children by id and either returns a binding or throws, naming the first child
 * that is absent. The binding only stores view references, set once in the private constructor,
 * and callers work with the screen through the public final fields.
 */
package it.vallerex.danieleeromina.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import it.vallerex.danieleeromina.R;

public final class FragmentPresenceBinding implements ViewBinding {
    /**
     * getRoot returns this field as a ScrollView, so callers get the concrete type without
     * casting.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView presenceAnswerAnsweredNo;

    @NonNull
    public final TextView presenceAnswerAnsweredYes;

    @NonNull
    public final LinearLayout presenceAnswerAnswering;

    @NonNull
    public final LinearLayout presenceAnswerUnanswered;

    @NonNull
    public final LinearLayout presenceButtonsContainer;

    @NonNull
    public final Button presenceNo;

    @NonNull
    public final EditText presenceNotes;

    @NonNull
    public final Button presenceSumbit;

    @NonNull
    public final Button presenceYes;

    @NonNull
    public final ProgressBar progress;

    private FragmentPresenceBinding(@NonNull ScrollView rootView,
            @NonNull TextView presenceAnswerAnsweredNo,
            @NonNull TextView presenceAnswerAnsweredYes,
            @NonNull LinearLayout presenceAnswerAnswering,
            @NonNull LinearLayout presenceAnswerUnanswered,
            @NonNull LinearLayout presenceButtonsContainer, @NonNull Button presenceNo,
            @NonNull EditText presenceNotes, @NonNull Button presenceSumbit,
            @NonNull Button presenceYes, @NonNull ProgressBar progress) {
        this.rootView = rootView;
        this.presenceAnswerAnsweredNo = presenceAnswerAnsweredNo;
        this.presenceAnswerAnsweredYes = presenceAnswerAnsweredYes;
        this.presenceAnswerAnswering = presenceAnswerAnswering;
        this.presenceAnswerUnanswered = presenceAnswerUnanswered;
        this.presenceButtonsContainer = presenceButtonsContainer;
        this.presenceNo = presenceNo;
        this.presenceNotes = presenceNotes;
        this.presenceSumbit = presenceSumbit;
        this.presenceYes = presenceYes;
        this.progress = progress;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPresenceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPresenceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, the returned view is the layout root rather than parent, while
        // a given parent still supplies layout params.
        View root = inflater.inflate(R.layout.fragment_presence, parent, false);
        // When attachToParent is true, parent must be non-null. The root is attached after
        // inflation and before binding.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPresenceBinding bind(@NonNull View rootView) {
        // Looks up each required child; the first missing one is reported by resource name.
        int id;
        // Ten lookups follow in a fixed order, and each assigns id first, so the value left in id
        // after a break is the one whose view was missing.
        missingId: {
            id = R.id.presence_answer_answered_no;
            TextView presenceAnswerAnsweredNo = ViewBindings.findChildViewById(rootView, id);
            if (presenceAnswerAnsweredNo == null) {
                break missingId;
            }

            id = R.id.presence_answer_answered_yes;
            TextView presenceAnswerAnsweredYes = ViewBindings.findChildViewById(rootView, id);
            if (presenceAnswerAnsweredYes == null) {
                break missingId;
            }

            id = R.id.presence_answer_answering;
            LinearLayout presenceAnswerAnswering = ViewBindings.findChildViewById(rootView, id);
            if (presenceAnswerAnswering == null) {
                break missingId;
            }

            id = R.id.presence_answer_unanswered;
            LinearLayout presenceAnswerUnanswered = ViewBindings.findChildViewById(rootView, id);
            if (presenceAnswerUnanswered == null) {
                break missingId;
            }

            id = R.id.presence_buttons_container;
            LinearLayout presenceButtonsContainer = ViewBindings.findChildViewById(rootView, id);
            if (presenceButtonsContainer == null) {
                break missingId;
            }

            id = R.id.presence_no;
            Button presenceNo = ViewBindings.findChildViewById(rootView, id);
            if (presenceNo == null) {
                break missingId;
            }

            id = R.id.presence_notes;
            // The notes view must be an EditText. The result type is inferred from this variable,
            // so a view of another class under this id throws ClassCastException here instead of
            // returning null.
            EditText presenceNotes = ViewBindings.findChildViewById(rootView, id);
            if (presenceNotes == null) {
                break missingId;
            }

            id = R.id.presence_sumbit;
            Button presenceSumbit = ViewBindings.findChildViewById(rootView, id);
            if (presenceSumbit == null) {
                break missingId;
            }

            id = R.id.presence_yes;
            Button presenceYes = ViewBindings.findChildViewById(rootView, id);
            if (presenceYes == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            // All ten children are non-null at this point. The ScrollView cast throws
            // ClassCastException if the root has another type.
            return new FragmentPresenceBinding((ScrollView) rootView, presenceAnswerAnsweredNo,
                    presenceAnswerAnsweredYes, presenceAnswerAnswering, presenceAnswerUnanswered,
                    presenceButtonsContainer, presenceNo, presenceNotes, presenceSumbit,
                    presenceYes, progress);
        }
        // Example: if presence_notes and progress are both absent, the break happens at
        // presence_notes, the seventh lookup, so only that name appears in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
