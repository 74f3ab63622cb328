package com.brideno.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brideno.live.views.GiftRecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tang.hlcc.chuchu.R;

/**
 * Binds the fragment_select_wish layout: the gift list with its scroll indicator and the count
 * options. Only option4 is a field; the other options are told apart by their ids.
 */
public final class FragmentSelectWishBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final GiftRecyclerView giftList;

    @NonNull
    public final ProgressBar rvIndicator;

    @NonNull
    public final RadioGroup optionGroup;

    @NonNull
    public final RadioButton option4;

    private FragmentSelectWishBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView titleText,
            @NonNull ImageView iconImage,
            @NonNull GiftRecyclerView giftList,
            @NonNull ProgressBar rvIndicator,
            @NonNull RadioGroup optionGroup,
            @NonNull RadioButton option4) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.giftList = giftList;
        this.rvIndicator = rvIndicator;
        this.optionGroup = optionGroup;
        this.option4 = option4;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSelectWishBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSelectWishBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_select_wish, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSelectWishBinding bind(@NonNull View rootView) {
        // id is the view being looked up, so the error names the first missing one.
        int id;
        missingId: {
            id = R.id.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.iconImage;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.giftList;
            GiftRecyclerView giftList = ViewBindings.findChildViewById(rootView, id);
            if (giftList == null) {
                break missingId;
            }

            id = R.id.rvIndicator;
            ProgressBar rvIndicator = ViewBindings.findChildViewById(rootView, id);
            if (rvIndicator == null) {
                break missingId;
            }

            id = R.id.optionGroup;
            RadioGroup optionGroup = ViewBindings.findChildViewById(rootView, id);
            if (optionGroup == null) {
                break missingId;
            }

            id = R.id.option4;
            RadioButton option4 = ViewBindings.findChildViewById(rootView, id);
            if (option4 == null) {
                break missingId;
            }

            return new FragmentSelectWishBinding((LinearLayout) rootView,
                    titleText, iconImage, giftList, rvIndicator, optionGroup, option4);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
