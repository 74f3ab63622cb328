package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import f.e0_2;
import f.g0;
import tang.hlcc.chuchu.R;
import y3.c_2;
import y3.d_2;

/**
 * Binds the pager layout: a ConstraintLayout root with a content frame, a badge image and a
 * ViewPager2.
 */
public final class PagerBinding implements c_2 {
    @e0_2
    private final ConstraintLayout rootView;

    @e0_2
    public final FrameLayout contentFrame;

    @e0_2
    public final ImageView badgeImage;

    @e0_2
    public final ViewPager2 viewPager;

    private PagerBinding(@e0_2 ConstraintLayout rootView, @e0_2 FrameLayout contentFrame,
            @e0_2 ImageView badgeImage, @e0_2 ViewPager2 viewPager) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
        this.badgeImage = badgeImage;
        this.viewPager = viewPager;
    }

    @Override
    @e0_2
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @e0_2
    public static PagerBinding inflate(@e0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @e0_2
    public static PagerBinding inflate(@e0_2 LayoutInflater inflater,
            @g0 ViewGroup parent, boolean attachToParent) {
        // Parent only supplies layout params here. When attachToParent is true, parent must be
        // non-null, since addView is called on it directly.
        View root = inflater.inflate(R.layout.pager, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @e0_2
    public static PagerBinding bind(@e0_2 View rootView) {
        // Breaks out with the ID of the first missing view.
        int id;
        missingId: {
            // Lookups run in field order, and the first null decides which ID the exception names.
            id = R.id.content_frame;
            FrameLayout contentFrame = d_2.a(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = R.id.badge_image;
            ImageView badgeImage = d_2.a(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = R.id.view_pager;
            ViewPager2 viewPager = d_2.a(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new PagerBinding((ConstraintLayout) rootView, contentFrame, badgeImage,
                    viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
