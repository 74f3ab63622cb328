/*
 * Binds the info_card layout: a ConstraintLayout root with a cover image and four text views that
 * bind requires, plus an ivGift image that is fetched without a check. bind validates the five
 * required views in order and throws a NullPointerException naming the first absent id. Only then
 * does the private constructor store them and look up ivGift on the root. inflate creates the
 * layout and can attach it to a parent before delegating to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tang.hlcc.chuchu.R;

public final class InfoCardBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Filled from the view with id pictureImage.
     */
    @NonNull
    public final ImageView coverImage;

    /**
     * Filled from the view with id itemNameText.
     */
    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView tagText;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final TextView detailText;

    // Views the callers use besides the ones above. They are looked up without a check, so in a
    // layout bound with this class that lacks one, that field is null.
    public final ImageView ivGift;

    private InfoCardBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView coverImage,
            @NonNull TextView nameText, @NonNull TextView tagText, @NonNull TextView priceText,
            @NonNull TextView detailText) {
        this.rootView = rootView;
        this.coverImage = coverImage;
        this.nameText = nameText;
        this.tagText = tagText;
        this.priceText = priceText;
        this.detailText = detailText;
        // Uses View.findViewById, which also checks rootView itself; if no view carries ivGift,
        // the field stays null and callers must check it.
        this.ivGift = rootView.findViewById(R.id.ivGift);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static InfoCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static InfoCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot false keeps root as the layout's own root, which bind needs; the optional
        // attach below requires a non-null parent.
        View root = inflater.inflate(R.layout.info_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static InfoCardBinding bind(@NonNull View rootView) {
        // id tracks the view being looked up so a missing one can be named in the error.
        int id;
        // Example: a layout that lacks only tagText passes pictureImage and itemNameText, breaks
        // at tagText, and the thrown message names tagText.
        missingId: {
            id = R.id.pictureImage;
            ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.itemNameText;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.tagText;
            TextView tagText = ViewBindings.findChildViewById(rootView, id);
            if (tagText == null) {
                break missingId;
            }

            id = R.id.priceText;
            TextView priceText = ViewBindings.findChildViewById(rootView, id);
            if (priceText == null) {
                break missingId;
            }

            id = R.id.detailText;
            TextView detailText = ViewBindings.findChildViewById(rootView, id);
            if (detailText == null) {
                break missingId;
            }

            // Throws ClassCastException here if the bound root is not a ConstraintLayout.
            return new InfoCardBinding((ConstraintLayout) rootView, coverImage, nameText, tagText,
                    priceText, detailText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
