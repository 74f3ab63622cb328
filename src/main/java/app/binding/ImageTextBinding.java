package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import f.e0_2;
import f.g0;
import tang.hlcc.chuchu.R;
import y3.c_2;
import y3.d_2;

/**
 * Binds the image_text layout, whose root also serves as the container field.
 */
public final class ImageTextBinding implements c_2 {
    @e0_2
    private final FrameLayout rootView;

    @e0_2
    public final FrameLayout container;

    @e0_2
    public final ImageView imageView;

    @e0_2
    public final TextView titleText;

    @e0_2
    public final TextView subtitleText;

    // Views the callers use besides the ones above. They are looked up without a check, so in a
    // layout bound with this class that lacks one, that field is null.
    public final ImageView tvGiftIcon;

    private ImageTextBinding(@e0_2 FrameLayout rootView, @e0_2 FrameLayout container,
            @e0_2 ImageView imageView, @e0_2 TextView titleText,
            @e0_2 TextView subtitleText) {
        this.rootView = rootView;
        this.container = container;
        this.imageView = imageView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.tvGiftIcon = rootView.findViewById(R.id.tvGiftIcon);
    }

    @Override
    @e0_2
    public FrameLayout getRoot() {
        return rootView;
    }

    @e0_2
    public static ImageTextBinding inflate(@e0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @e0_2
    public static ImageTextBinding inflate(@e0_2 LayoutInflater inflater,
            @g0 ViewGroup parent, boolean attachToParent) {
        // Attaches by hand after inflating so bind gets the new root, not parent. Parent must be
        // non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.image_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @e0_2
    public static ImageTextBinding bind(@e0_2 View rootView) {
        // Breaks out with the ID of the first missing view.
        int id;
        missingId: {
            // rootView and container end up as the same FrameLayout. This cast runs before any
            // lookup, so a root of another type throws ClassCastException before a missing view
            // could be reported.
            FrameLayout container = (FrameLayout) rootView;
            id = R.id.image_view;
            ImageView imageView = d_2.a(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = R.id.image_title;
            TextView titleText = d_2.a(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.image_subtitle;
            TextView subtitleText = d_2.a(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            return new ImageTextBinding((FrameLayout) rootView, container, imageView, titleText,
                    subtitleText);
        }
        // Reached only when a lookup returned null, with id still holding that view's ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
