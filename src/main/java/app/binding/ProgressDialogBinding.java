/*
 * Binds the progress_dialog layout, whose views are added straight into a parent the caller
 * supplies rather than under a root of their own. inflate therefore requires a parent, inflates
 * into it and binds the parent itself, so getRoot returns that parent. bind checks for a progress
 * bar and two text views and throws, naming the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import java.util.Objects;

import tang.hlcc.chuchu.R;

public final class ProgressDialogBinding implements ViewBinding {
    /**
     * Typed as a plain View because it is whatever parent or view bind received; bind performs no
     * cast.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final TextView hintText;

    private ProgressDialogBinding(@NonNull View rootView, @NonNull ProgressBar progressBar,
            @NonNull TextView messageText, @NonNull TextView hintText) {
        this.rootView = rootView;
        this.progressBar = progressBar;
        this.messageText = messageText;
        this.hintText = hintText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        // The two-argument inflate attaches to parent because parent is non-null, so the inflated
        // views become children of parent.
        inflater.inflate(R.layout.progress_dialog, parent);
        // bind is given parent rather than the value inflate returned, so the lookups run over all
        // of parent's children, including any it held before.
        return bind(parent);
    }

    @NonNull
    public static ProgressDialogBinding bind(@NonNull View rootView) {
        // id tracks the view being looked up so a missing one can be named in the error.
        int id;
        // The lookup order progressBar, messageText, hintText decides which id the error names
        // when several are missing.
        missingId: {
            id = R.id.progressBar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.messageText;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.hintText;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            return new ProgressDialogBinding(rootView, progressBar, messageText, hintText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
