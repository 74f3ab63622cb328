/*
 * Wraps an inflated banner card whose root is a CardView, keeping typed references to that root
 * and its single Banner child. Both inflate overloads build the layout and end in bind, and bind
 * can also take an existing view; it looks the child up once and throws if it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.youth.banner.Banner;

import tang.hlcc.chuchu.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BannerCardBinding implements ViewBinding {
    @NonNull
    private final CardView root;

    @NonNull
    public final Banner banner;

    private BannerCardBinding(@NonNull CardView root, @NonNull Banner banner) {
        this.root = root;
        this.banner = banner;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return root;
    }

    @NonNull
    public static BannerCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BannerCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach off still lets the inflater build layout params suited to
        // that parent, and the returned view is the card itself; attaching is done separately
        // below.
        View root = inflater.inflate(R.layout.banner_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BannerCardBinding bind(@NonNull View rootView) {
        int id = R.id.banner;
        Banner banner = ViewBindings.findChildViewById(rootView, id);
        if (banner == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The layout root must be a CardView, otherwise this cast throws ClassCastException.
        return new BannerCardBinding((CardView) rootView, banner);
    }
}
