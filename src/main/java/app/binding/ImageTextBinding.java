/*
 * Gives typed access to the image_text layout. inflate builds the tree and hands its root to bind,
 * which checks the image and both texts by ID and throws a NullPointerException naming the first
 * one missing. The constructor then adds one unchecked lookup for the gift icon.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import tang.hlcc.chuchu.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ImageTextBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Not a separate child: bind fills it with the root itself, so container and getRoot() are the
     * same view.
     */
    @NonNull
    public final FrameLayout container;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    // Views the callers use besides the ones above. They are looked up without a check, so in a
    // layout bound with this class that lacks one, that field is null.
    public final ImageView tvGiftIcon;

    private ImageTextBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout container,
            @NonNull ImageView imageView, @NonNull TextView titleText,
            @NonNull TextView subtitleText) {
        this.rootView = rootView;
        this.container = container;
        this.imageView = imageView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        // View.findViewById matches rootView itself as well as its descendants. It runs only after
        // bind has passed every check, so a missing tvGiftIcon never stops binding.
        this.tvGiftIcon = rootView.findViewById(R.id.tvGiftIcon);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ImageTextBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ImageTextBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Here the parent only provides layout params. Attaching, when asked, is the addView that
        // follows, and it happens before bind runs.
        View root = inflater.inflate(R.layout.image_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ImageTextBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first missing view.
        int id;
        missingId: {
            // Cast before any lookup, so a root that is not a FrameLayout fails with
            // ClassCastException even if every child view exists.
            FrameLayout container = (FrameLayout) rootView;
            id = R.id.image_view;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            // titleText and subtitleText are looked up by image_title and image_subtitle.
            id = R.id.image_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.image_subtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            return new ImageTextBinding((FrameLayout) rootView, container, imageView, titleText,
                    subtitleText);
        }
        // id still holds the ID of the lookup that broke out; it is turned into its full resource
        // name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
