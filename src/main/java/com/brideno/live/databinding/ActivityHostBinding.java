package com.brideno.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tang.hlcc.chuchu.R;

/**
 * Binds the activity_host layout: a bare FrameLayout whose id HostActivity uses as the container of
 * the live room fragment.
 */
public final class ActivityHostBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    private ActivityHostBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityHostBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityHostBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_host, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityHostBinding bind(@NonNull View rootView) {
        return new ActivityHostBinding((FrameLayout) rootView);
    }
}
