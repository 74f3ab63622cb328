/*
 * Holds typed references to the host info views under a ScrollView root. Both inflate overloads
 * end in bind, which looks up the three children by id in a fixed order. It builds the binding
 * only when all three are found; otherwise it throws an exception that names the first missing id.
 */
package com.brideno.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tang.hlcc.chuchu.R;

/**
 * Binds the live_host_info layout: the host's avatar and name and the follow button.
 */
public final class LiveHostInfoBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView tvFlowHost;

    @NonNull
    public final TextView tvHostName;

    @NonNull
    public final ImageView ivAvatar;

    private LiveHostInfoBinding(
            @NonNull ScrollView rootView,
            @NonNull TextView tvFlowHost,
            @NonNull TextView tvHostName,
            @NonNull ImageView ivAvatar) {
        this.rootView = rootView;
        this.tvFlowHost = tvFlowHost;
        this.tvHostName = tvHostName;
        this.ivAvatar = ivAvatar;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        // Returns the ScrollView that inflate produced or bind received; the caller attaches or
        // shows it.
        return rootView;
    }

    @NonNull
    public static LiveHostInfoBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LiveHostInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Any parent here only supplies the root's layout params. Attaching happens just below,
        // and attachToParent true with a null parent throws on addView.
        View root = inflater.inflate(R.layout.live_host_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LiveHostInfoBinding bind(@NonNull View rootView) {
        // id is the view being looked up, so the error names the first missing one.
        int id;
        missingId: {
            id = R.id.tvFlowHost;
            TextView tvFlowHost = ViewBindings.findChildViewById(rootView, id);
            if (tvFlowHost == null) {
                break missingId;
            }

            id = R.id.tvHostName;
            TextView tvHostName = ViewBindings.findChildViewById(rootView, id);
            if (tvHostName == null) {
                break missingId;
            }

            id = R.id.ivAvatar;
            ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivAvatar == null) {
                break missingId;
            }

            // The root is cast rather than looked up, so a layout rooted in anything but a
            // ScrollView throws ClassCastException here.
            return new LiveHostInfoBinding((ScrollView) rootView, tvFlowHost, tvHostName, ivAvatar);
        }
        // This is reached only by a break, and id still holds the failed lookup: for example,
        // R.id.tvHostName when tvFlowHost was found but tvHostName was not.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
