package com.brideno.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brideno.common.widgets.TitleBarView;
import com.brideno.live.views.LiveDataItemView;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tang.hlcc.chuchu.R;

/**
 * Binds the activity_live_data layout (my live data): title bar, pull-to-refresh, the four data
 * items and the empty text.
 */
public final class ActivityLiveDataBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TitleBarView titleBar;

    @NonNull
    public final SmartRefreshLayout refreshLayout;

    @NonNull
    public final View itemRoot;

    @NonNull
    public final TextView tvEmpty;

    @NonNull
    public final LiveDataItemView firstItem;

    @NonNull
    public final LiveDataItemView secondItem;

    @NonNull
    public final LiveDataItemView thirdItem;

    @NonNull
    public final LiveDataItemView fourthItem;

    private ActivityLiveDataBinding(
            @NonNull LinearLayout rootView,
            @NonNull TitleBarView titleBar,
            @NonNull SmartRefreshLayout refreshLayout,
            @NonNull View itemRoot,
            @NonNull TextView tvEmpty,
            @NonNull LiveDataItemView firstItem,
            @NonNull LiveDataItemView secondItem,
            @NonNull LiveDataItemView thirdItem,
            @NonNull LiveDataItemView fourthItem) {
        this.rootView = rootView;
        this.titleBar = titleBar;
        this.refreshLayout = refreshLayout;
        this.itemRoot = itemRoot;
        this.tvEmpty = tvEmpty;
        this.firstItem = firstItem;
        this.secondItem = secondItem;
        this.thirdItem = thirdItem;
        this.fourthItem = fourthItem;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLiveDataBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLiveDataBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_live_data, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLiveDataBinding bind(@NonNull View rootView) {
        // id is the view being looked up, so the error names the first missing one.
        int id;
        missingId: {
            id = R.id.titleBar;
            TitleBarView titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.refreshLayout;
            SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
            if (refreshLayout == null) {
                break missingId;
            }

            id = R.id.itemRoot;
            View itemRoot = ViewBindings.findChildViewById(rootView, id);
            if (itemRoot == null) {
                break missingId;
            }

            id = R.id.tvEmpty;
            TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
            if (tvEmpty == null) {
                break missingId;
            }

            id = R.id.firstItem;
            LiveDataItemView firstItem = ViewBindings.findChildViewById(rootView, id);
            if (firstItem == null) {
                break missingId;
            }

            id = R.id.secondItem;
            LiveDataItemView secondItem = ViewBindings.findChildViewById(rootView, id);
            if (secondItem == null) {
                break missingId;
            }

            id = R.id.thirdItem;
            LiveDataItemView thirdItem = ViewBindings.findChildViewById(rootView, id);
            if (thirdItem == null) {
                break missingId;
            }

            id = R.id.fourthItem;
            LiveDataItemView fourthItem = ViewBindings.findChildViewById(rootView, id);
            if (fourthItem == null) {
                break missingId;
            }

            return new ActivityLiveDataBinding((LinearLayout) rootView,
                    titleBar, refreshLayout, itemRoot, tvEmpty, firstItem, secondItem, thirdItem, fourthItem);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
