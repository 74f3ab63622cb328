package com.brideno.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brideno.common.widgets.AddressSwitchLayout;
import com.smallmarker.tagflowlayout.TagFlowLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tang.hlcc.chuchu.R;

/**
 * Binds the activity_livebefore_settings layout (settings before going live): cover, description,
 * live type tags, address switch and the save button.
 */
public final class ActivityLivebeforeSettingsBinding implements ViewBinding {
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final View contentFrame;

    @NonNull
    public final ImageView iconLeft;

    @NonNull
    public final View container;

    @NonNull
    public final TextView tvSave;

    @NonNull
    public final TextView labelThree;

    @NonNull
    public final TagFlowLayout tagFlowLayout;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final EditText tvLiveDesc;

    @NonNull
    public final AddressSwitchLayout addressSwitch;

    @NonNull
    public final ImageView ivLiveCover;

    private ActivityLivebeforeSettingsBinding(
            @NonNull ScrollView rootView,
            @NonNull View contentFrame,
            @NonNull ImageView iconLeft,
            @NonNull View container,
            @NonNull TextView tvSave,
            @NonNull TextView labelThree,
            @NonNull TagFlowLayout tagFlowLayout,
            @NonNull TextView subtitleText,
            @NonNull EditText tvLiveDesc,
            @NonNull AddressSwitchLayout addressSwitch,
            @NonNull ImageView ivLiveCover) {
        this.rootView = rootView;
        this.contentFrame = contentFrame;
        this.iconLeft = iconLeft;
        this.container = container;
        this.tvSave = tvSave;
        this.labelThree = labelThree;
        this.tagFlowLayout = tagFlowLayout;
        this.subtitleText = subtitleText;
        this.tvLiveDesc = tvLiveDesc;
        this.addressSwitch = addressSwitch;
        this.ivLiveCover = ivLiveCover;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityLivebeforeSettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityLivebeforeSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_livebefore_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityLivebeforeSettingsBinding bind(@NonNull View rootView) {
        // id is the view being looked up, so the error names the first missing one.
        int id;
        missingId: {
            id = R.id.contentFrame;
            View contentFrame = ViewBindings.findChildViewById(rootView, id);
            if (contentFrame == null) {
                break missingId;
            }

            id = R.id.iconLeft;
            ImageView iconLeft = ViewBindings.findChildViewById(rootView, id);
            if (iconLeft == null) {
                break missingId;
            }

            id = R.id.container;
            View container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.tvSave;
            TextView tvSave = ViewBindings.findChildViewById(rootView, id);
            if (tvSave == null) {
                break missingId;
            }

            id = R.id.labelThree;
            TextView labelThree = ViewBindings.findChildViewById(rootView, id);
            if (labelThree == null) {
                break missingId;
            }

            id = R.id.tagFlowLayout;
            TagFlowLayout tagFlowLayout = ViewBindings.findChildViewById(rootView, id);
            if (tagFlowLayout == null) {
                break missingId;
            }

            id = R.id.subtitleText;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.tvLiveDesc;
            EditText tvLiveDesc = ViewBindings.findChildViewById(rootView, id);
            if (tvLiveDesc == null) {
                break missingId;
            }

            id = R.id.addressSwitch;
            AddressSwitchLayout addressSwitch = ViewBindings.findChildViewById(rootView, id);
            if (addressSwitch == null) {
                break missingId;
            }

            id = R.id.ivLiveCover;
            ImageView ivLiveCover = ViewBindings.findChildViewById(rootView, id);
            if (ivLiveCover == null) {
                break missingId;
            }

            return new ActivityLivebeforeSettingsBinding((ScrollView) rootView,
                    contentFrame, iconLeft, container, tvSave, labelThree, tagFlowLayout, subtitleText, tvLiveDesc, addressSwitch, ivLiveCover);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
