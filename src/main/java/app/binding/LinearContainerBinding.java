/*
 * Binds the linear_container layout, which exposes no child views, so the binding holds only its
 * LinearLayout root. inflate builds the layout and passes the root to bind, which checks it for
 * null and casts it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

import tang.hlcc.chuchu.R;

public final class LinearContainerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private LinearContainerBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LinearContainerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LinearContainerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.linear_container, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LinearContainerBinding bind(@NonNull View rootView) {
        // Casting null would succeed and leave getRoot returning null despite its @NonNull
        // contract, so a null root fails here with a NullPointerException labelled rootView.
        Objects.requireNonNull(rootView, "rootView");
        // Any root that is not a LinearLayout throws ClassCastException.
        return new LinearContainerBinding((LinearLayout) rootView);
    }
}
