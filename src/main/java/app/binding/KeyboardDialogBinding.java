/*
 * Wraps an inflated dialog_keyboard view. bind finds the number text, the key grid and the confirm
 * button, and keeps them with the LinearLayout root. inflate builds the view, may add it to a
 * parent, and then hands it to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tang.hlcc.chuchu.R;

/**
 * Binds the dialog_keyboard layout: the typed number, the key grid and the confirm button.
 */
public final class KeyboardDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView tvNumber;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final View btnConfirm;

    /**
     * The constructor is private, so all three views are set only by bind, after each lookup has
     * succeeded.
     */
    private KeyboardDialogBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView tvNumber,
            @NonNull RecyclerView recyclerView,
            @NonNull View btnConfirm) {
        this.rootView = rootView;
        this.tvNumber = tvNumber;
        this.recyclerView = recyclerView;
        this.btnConfirm = btnConfirm;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static KeyboardDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root's XML layout params are not applied, and nothing is
        // attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static KeyboardDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The view is inflated unattached and added afterwards. When attachToParent is true,
        // parent must be non-null, or addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.dialog_keyboard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static KeyboardDialogBinding bind(@NonNull View rootView) {
        // id is the view being looked up, so the error names the first missing one.
        int id;
        // The lookups run in the order tvNumber, recyclerView, btnConfirm. If tvNumber and
        // btnConfirm are both missing, only tvNumber is named in the error.
        missingId: {
            id = R.id.tvNumber;
            TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
            if (tvNumber == null) {
                break missingId;
            }

            id = R.id.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.btnConfirm;
            View btnConfirm = ViewBindings.findChildViewById(rootView, id);
            if (btnConfirm == null) {
                break missingId;
            }

            // The cast throws a ClassCastException if the layout's root is not a LinearLayout.
            return new KeyboardDialogBinding((LinearLayout) rootView,
                    tvNumber, recyclerView, btnConfirm);
        }
        // The numeric id is turned into its package:type/name form so that the error names the
        // view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
