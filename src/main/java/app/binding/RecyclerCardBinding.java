/*
 * Binds the recycler_card layout, a ConstraintLayout root with two icons, a RecyclerView and a
 * text view. The three-argument inflate builds the layout without attaching it, attaches it by
 * hand if asked, and passes the root to bind. bind requires all four children and throws, naming
 * the first absent id. The binding only holds references; it sets no adapter or content.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tang.hlcc.chuchu.R;

public final class RecyclerCardBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Filled from the view with id leadingIcon.
     */
    @NonNull
    public final ImageView leftIcon;

    /**
     * Filled from the view with id actionIcon.
     */
    @NonNull
    public final ImageView rightIcon;

    @NonNull
    public final RecyclerView recyclerView;

    /**
     * Filled from the view with id infoText.
     */
    @NonNull
    public final TextView emptyText;

    private RecyclerCardBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView leftIcon,
            @NonNull ImageView rightIcon, @NonNull RecyclerView recyclerView,
            @NonNull TextView emptyText) {
        this.rootView = rootView;
        this.leftIcon = leftIcon;
        this.rightIcon = rightIcon;
        this.recyclerView = recyclerView;
        this.emptyText = emptyText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RecyclerCardBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout root's layout_ attributes are not applied and nothing is
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RecyclerCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.recycler_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RecyclerCardBinding bind(@NonNull View rootView) {
        // id tracks the view being looked up so a missing one can be named in the error.
        int id;
        // If the RecyclerView and infoText are both absent, the lookups stop at recyclerView and
        // the error names it.
        missingId: {
            id = R.id.leadingIcon;
            ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
            if (leftIcon == null) {
                break missingId;
            }

            id = R.id.actionIcon;
            ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
            if (rightIcon == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.infoText;
            TextView emptyText = ViewBindings.findChildViewById(rootView, id);
            if (emptyText == null) {
                break missingId;
            }

            // Needs a ConstraintLayout root; any other type throws ClassCastException.
            return new RecyclerCardBinding((ConstraintLayout) rootView, leftIcon, rightIcon, recyclerView,
                    emptyText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
