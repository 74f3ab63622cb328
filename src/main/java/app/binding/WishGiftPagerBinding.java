package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brideno.live.views.WishGiftViewPager;

import f.e0_2;
import f.g0;
import tang.hlcc.chuchu.R;
import y3.c_2;
import y3.d_2;

public final class WishGiftPagerBinding implements c_2 {
    @e0_2
    private final FrameLayout root;

    @e0_2
    public final WishGiftViewPager pager;

    private WishGiftPagerBinding(@e0_2 FrameLayout root, @e0_2 WishGiftViewPager pager) {
        this.root = root;
        this.pager = pager;
    }

    @Override
    @e0_2
    public FrameLayout getRoot() {
        return root;
    }

    @e0_2
    public static WishGiftPagerBinding inflate(@e0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @e0_2
    public static WishGiftPagerBinding inflate(@e0_2 LayoutInflater inflater,
            @g0 ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params. Attaching with a null parent throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.wish_gift_pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @e0_2
    public static WishGiftPagerBinding bind(@e0_2 View rootView) {
        // This is the only required view. A null result throws at once, naming vp_wish_gift.
        int id = R.id.vp_wish_gift;
        WishGiftViewPager pager = d_2.a(rootView, id);
        if (pager == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // A root that is not a FrameLayout throws ClassCastException.
        return new WishGiftPagerBinding((FrameLayout) rootView, pager);
    }
}
