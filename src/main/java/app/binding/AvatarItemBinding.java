/*
 * Gives typed access to the views of the live_dialog_not_consumed layout through the same three
 * entry points as the other bindings. The one-argument inflate delegates to the three-argument
 * one, which inflates the layout and passes its root to bind. bind looks up the six child views in
 * order and either returns a populated binding or throws a NullPointerException naming the first
 * absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.hdodenhof.circleimageview.CircleImageView;

import tang.hlcc.chuchu.R;

/**
 * Binds the live_dialog_not_consumed layout: a FrameLayout root holding a CircleImageView avatar,
 * a badge icon and four text views, all required.
 */
public final class AvatarItemBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final CircleImageView avatarImage;

    /**
     * Filled from the view with id leadingIcon.
     */
    @NonNull
    public final ImageView badgeIcon;

    /**
     * Filled from the view with id userNameText.
     */
    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView levelText;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView countText;

    private AvatarItemBinding(@NonNull FrameLayout rootView, @NonNull CircleImageView avatarImage,
            @NonNull ImageView badgeIcon, @NonNull TextView nameText, @NonNull TextView levelText,
            @NonNull TextView dateText, @NonNull TextView countText) {
        this.rootView = rootView;
        this.avatarImage = avatarImage;
        this.badgeIcon = badgeIcon;
        this.nameText = nameText;
        this.levelText = levelText;
        this.dateText = dateText;
        this.countText = countText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the layout root's layout_ attributes produce no layout params, and the root
     * is left unattached.
     */
    @NonNull
    public static AvatarItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static AvatarItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // bind receives the layout root even when attaching, because attaching is done by
        // hand after inflation. parent must be non-null in that case.
        View root = inflater.inflate(R.layout.live_dialog_not_consumed, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AvatarItemBinding bind(@NonNull View rootView) {
        // id tracks the view being looked up so a missing one can be named in the error.
        int id;
        // Each break carries id out of the block, and reaching its end means all six views exist.
        // Example: if dateText and countText are both missing, the lookups stop at dateText and
        // the error names it.
        missingId: {
            id = R.id.avatarImage;
            CircleImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            id = R.id.leadingIcon;
            ImageView badgeIcon = ViewBindings.findChildViewById(rootView, id);
            if (badgeIcon == null) {
                break missingId;
            }

            id = R.id.userNameText;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.levelText;
            TextView levelText = ViewBindings.findChildViewById(rootView, id);
            if (levelText == null) {
                break missingId;
            }

            id = R.id.dateText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.countText;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            // The cast requires the bound view to be a FrameLayout; any other root type throws
            // ClassCastException here, after all lookups have passed.
            return new AvatarItemBinding((FrameLayout) rootView, avatarImage, badgeIcon, nameText,
                    levelText, dateText, countText);
        }
        // Runs only after a break; id holds the id whose lookup returned null.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
