/*
 * Binds two text views that a layout adds directly into an existing parent, so the binding's root
 * is that parent rather than a view of its own. inflate always attaches to the given parent and
 * then binds against it; bind searches the root's descendants for both ids and throws naming the
 * first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Objects;

import tang.hlcc.chuchu.R;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TitleSubtitleBinding implements ViewBinding {
    @NonNull
    private final View root;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    private TitleSubtitleBinding(@NonNull View root, @NonNull TextView titleText,
            @NonNull TextView subtitleText) {
        this.root = root;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static TitleSubtitleBinding inflate(@NonNull LayoutInflater inflater,
            @NonNull ViewGroup parent) {
        // A parent is required because the layout is added straight into it; with a null parent
        // the call stops here with a message naming the argument.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.title_subtitle, parent);
        // The parent is bound, not a returned child, so the lookups search every descendant of the
        // parent, including views it held before.
        return bind(parent);
    }

    @NonNull
    public static TitleSubtitleBinding bind(@NonNull View rootView) {
        // A failed lookup breaks out with the id of the missing view.
        int id;
        missingId: {
            id = R.id.tv_heading;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.tv_sub_heading;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            return new TitleSubtitleBinding(rootView, titleText, subtitleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
