/*
 * Gives typed access to the fragment_live_tab layout tree. inflate creates the tree and passes its
 * root to bind. bind requires content_frame, badge_image and view_pager, in that order, and builds
 * the binding only if all three are present. Otherwise it throws a NullPointerException with the
 * first missing ID's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import tang.hlcc.chuchu.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the fragment_live_tab layout: a ConstraintLayout root with a content frame, a badge image
 * and a ViewPager2.
 */
public final class PagerBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final FrameLayout contentFrame;

    @NonNull
    public final ImageView badgeImage;

    @NonNull
    public final ViewPager2 viewPager;

    private PagerBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout contentFrame,
            @NonNull ImageView badgeImage, @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
        this.badgeImage = badgeImage;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PagerBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root element's layout_ attributes are dropped until the caller adds
        // getRoot() to a parent with its own params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PagerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_live_tab, parent, false);
        if (attachToParent) {
            // Added before bind runs, so if bind throws, the root stays in parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PagerBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first missing view.
        int id;
        // Stops at the first missing view. For example, if badge_image is absent, view_pager is
        // never looked up and the message names badge_image.
        missingId: {
            id = R.id.content_frame;
            FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = R.id.badge_image;
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = R.id.view_pager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            // Requires a ConstraintLayout root; any other type throws ClassCastException here,
            // after the three lookups.
            return new PagerBinding((ConstraintLayout) rootView, contentFrame, badgeImage,
                    viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
