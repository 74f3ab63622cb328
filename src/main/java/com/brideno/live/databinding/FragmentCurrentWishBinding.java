package com.brideno.live.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brideno.live.views.gift.WishGiftItemView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tang.hlcc.chuchu.R;

/**
 * Binds the fragment_current_wish layout: the wish switch, the edit and save controls and the three
 * wish gift slots.
 */
public final class FragmentCurrentWishBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView tvEdit;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final SwitchCompat switchView;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final WishGiftItemView giftItem1;

    @NonNull
    public final WishGiftItemView giftItem2;

    @NonNull
    public final WishGiftItemView giftItem3;

    @NonNull
    public final Group editGroup;

    private FragmentCurrentWishBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull TextView tvEdit,
            @NonNull TextView priceText,
            @NonNull SwitchCompat switchView,
            @NonNull TextView nameText,
            @NonNull WishGiftItemView giftItem1,
            @NonNull WishGiftItemView giftItem2,
            @NonNull WishGiftItemView giftItem3,
            @NonNull Group editGroup) {
        this.rootView = rootView;
        this.tvEdit = tvEdit;
        this.priceText = priceText;
        this.switchView = switchView;
        this.nameText = nameText;
        this.giftItem1 = giftItem1;
        this.giftItem2 = giftItem2;
        this.giftItem3 = giftItem3;
        this.editGroup = editGroup;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCurrentWishBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCurrentWishBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_current_wish, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCurrentWishBinding bind(@NonNull View rootView) {
        // id is the view being looked up, so the error names the first missing one.
        int id;
        missingId: {
            id = R.id.tvEdit;
            TextView tvEdit = ViewBindings.findChildViewById(rootView, id);
            if (tvEdit == null) {
                break missingId;
            }

            id = R.id.priceText;
            TextView priceText = ViewBindings.findChildViewById(rootView, id);
            if (priceText == null) {
                break missingId;
            }

            id = R.id.switchView;
            SwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
            if (switchView == null) {
                break missingId;
            }

            id = R.id.nameText;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.giftItem1;
            WishGiftItemView giftItem1 = ViewBindings.findChildViewById(rootView, id);
            if (giftItem1 == null) {
                break missingId;
            }

            id = R.id.giftItem2;
            WishGiftItemView giftItem2 = ViewBindings.findChildViewById(rootView, id);
            if (giftItem2 == null) {
                break missingId;
            }

            id = R.id.giftItem3;
            WishGiftItemView giftItem3 = ViewBindings.findChildViewById(rootView, id);
            if (giftItem3 == null) {
                break missingId;
            }

            id = R.id.editGroup;
            Group editGroup = ViewBindings.findChildViewById(rootView, id);
            if (editGroup == null) {
                break missingId;
            }

            return new FragmentCurrentWishBinding((ConstraintLayout) rootView,
                    tvEdit, priceText, switchView, nameText, giftItem1, giftItem2, giftItem3, editGroup);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
