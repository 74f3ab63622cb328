package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import tang.hlcc.chuchu.R;

/**
 * Binds the fragment_live_tab layout: the status bar spacer, the go-live button and the pager of
 * live lists.
 */
public final class FragmentLiveTabBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final View contentFrame;

    @NonNull
    public final ImageView tvToLive;

    @NonNull
    public final ViewPager2 viewPager;

    private FragmentLiveTabBinding(
            @NonNull LinearLayout rootView,
            @NonNull View contentFrame,
            @NonNull ImageView tvToLive,
            @NonNull ViewPager2 viewPager) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
        this.tvToLive = tvToLive;
        this.viewPager = viewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLiveTabBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLiveTabBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_live_tab, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLiveTabBinding bind(@NonNull View rootView) {
        // id is the view being looked up, so the error names the first missing one.
        int id;
        missingId: {
            id = R.id.contentFrame;
            View contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = R.id.tvToLive;
            ImageView tvToLive = ViewBindings.findChildViewById(rootView, id);
            if (tvToLive == null) {
                break missingId;
            }

            id = R.id.viewPager;
            ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
            if (viewPager == null) {
                break missingId;
            }

            return new FragmentLiveTabBinding((LinearLayout) rootView,
                    contentFrame, tvToLive, viewPager);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
