package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;

import com.youth.banner.Banner;

import f.e0_2;
import f.g0;
import tang.hlcc.chuchu.R;
import y3.c_2;
import y3.d_2;

public final class BannerCardBinding implements c_2 {
    @e0_2
    private final CardView root;

    @e0_2
    public final Banner banner;

    private BannerCardBinding(@e0_2 CardView root, @e0_2 Banner banner) {
        this.root = root;
        this.banner = banner;
    }

    @Override
    @e0_2
    public CardView getRoot() {
        return root;
    }

    @e0_2
    public static BannerCardBinding inflate(@e0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @e0_2
    public static BannerCardBinding inflate(@e0_2 LayoutInflater inflater,
            @g0 ViewGroup parent, boolean attachToParent) {
        // The parent only shapes layout params here. Attaching with a null parent throws
        // NullPointerException.
        View root = inflater.inflate(R.layout.banner_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @e0_2
    public static BannerCardBinding bind(@e0_2 View rootView) {
        // This is the only required view. A null result throws at once, naming banner.
        int id = R.id.banner;
        Banner banner = d_2.a(rootView, id);
        if (banner == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The root must be a CardView, or the cast throws ClassCastException.
        return new BannerCardBinding((CardView) rootView, banner);
    }
}
