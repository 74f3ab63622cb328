package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import f.e0_2;
import f.g0;
import tang.hlcc.chuchu.R;
import y3.c_2;
import y3.d_2;

/**
 * Binds the refresh_list2 layout: a FrameLayout root plus a SmartRefreshLayout and a RecyclerView.
 */
public final class RefreshListBinding2 implements c_2 {
    @e0_2
    private final FrameLayout rootView;

    @e0_2
    public final SmartRefreshLayout refreshLayout;

    @e0_2
    public final RecyclerView recyclerView;

    private RefreshListBinding2(@e0_2 FrameLayout rootView,
            @e0_2 SmartRefreshLayout refreshLayout, @e0_2 RecyclerView recyclerView) {
        this.rootView = rootView;
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
    }

    @Override
    @e0_2
    public FrameLayout getRoot() {
        return rootView;
    }

    @e0_2
    public static RefreshListBinding2 inflate(@e0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @e0_2
    public static RefreshListBinding2 inflate(@e0_2 LayoutInflater inflater,
            @g0 ViewGroup parent, boolean attachToParent) {
        // Parent only supplies layout params during inflation. addView runs only when asked, and
        // then parent must not be null.
        View root = inflater.inflate(R.layout.refresh_list2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @e0_2
    public static RefreshListBinding2 bind(@e0_2 View rootView) {
        // Breaks out with the ID of the first missing view.
        int id;
        missingId: {
            // The refresh layout is checked first, so if both views are absent, the error names
            // refresh_layout.
            id = R.id.refresh_layout;
            SmartRefreshLayout refreshLayout = d_2.a(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.recycler_view;
            RecyclerView recyclerView = d_2.a(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // A root that is not a FrameLayout throws ClassCastException here.
            return new RefreshListBinding2((FrameLayout) rootView, refreshLayout, recyclerView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
