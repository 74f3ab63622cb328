/*
 * Wraps a FrameLayout layout containing one WishGiftViewPager and exposes both as typed fields.
 * Inflating with or without a parent ends in bind, which requires the pager to exist beneath the
 * root and otherwise throws an exception naming its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brideno.live.views.WishGiftViewPager;

import tang.hlcc.chuchu.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class WishGiftPagerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final WishGiftViewPager pager;

    private WishGiftPagerBinding(@NonNull FrameLayout root, @NonNull WishGiftViewPager pager) {
        this.root = root;
        this.pager = pager;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static WishGiftPagerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WishGiftPagerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only shapes the root's layout params here; adding to it happens below, so the
        // returned view is always the inflated FrameLayout.
        View root = inflater.inflate(R.layout.wish_gift_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WishGiftPagerBinding bind(@NonNull View rootView) {
        int id = R.id.vp_wish_gift;
        WishGiftViewPager pager = ViewBindings.findChildViewById(rootView, id);
        if (pager == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // A root of any type other than FrameLayout fails at this cast.
        return new WishGiftPagerBinding((FrameLayout) rootView, pager);
    }
}
