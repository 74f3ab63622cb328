/*
 * Finds the title text and the back and right icons under one root view and keeps them in final
 * fields. inflate adds the layout's views to parent and then binds parent itself, so getRoot
 * returns that parent. bind looks the three views up in a fixed order and throws on the first one
 * it cannot find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tang.hlcc.chuchu.R;

/**
 * Binds title_bar into TitleBarView, which becomes the root: the title and the back and right
 * icons.
 */
public final class TitleBarBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final TextView tvTitle;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ImageView ivRightIcon;

    private TitleBarBinding(
            @NonNull View rootView,
            @NonNull TextView tvTitle,
            @NonNull ImageView ivBack,
            @NonNull ImageView ivRightIcon) {
        this.rootView = rootView;
        this.tvTitle = tvTitle;
        this.ivBack = ivBack;
        this.ivRightIcon = ivRightIcon;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * The layout's views are added to parent, which becomes the root.
     */
    @NonNull
    public static TitleBarBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // parent becomes the root, so a null parent fails here, before anything is inflated.
        Objects.requireNonNull(parent, "parent");
        // With a non-null root, this inflate overload attaches the new views to parent, which is
        // why bind(parent) can find them as children.
        inflater.inflate(R.layout.title_bar, parent);
        return bind(parent);
    }

    @NonNull
    public static TitleBarBinding bind(@NonNull View rootView) {
        // id is the view being looked up, so the error names the first missing one.
        int id;
        // A failed lookup breaks out of this block with id still set to the view just tried, so
        // only a complete set of views returns from inside it.
        missingId: {
            id = R.id.tvTitle;
            TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvTitle == null) {
                break missingId;
            }

            id = R.id.ivBack;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.ivRightIcon;
            ImageView ivRightIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivRightIcon == null) {
                break missingId;
            }

            return new TitleBarBinding(rootView, tvTitle, ivBack, ivRightIcon);
        }
        // This turns that id into its full resource name for the error message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
