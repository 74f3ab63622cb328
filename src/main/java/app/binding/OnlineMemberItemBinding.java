/*
 * Holds typed references to the five views of one online member row, so callers need no repeated
 * findViewById. Both inflate overloads end in bind, which finds each child by id under the root.
 * Only when all five are found does bind call the private constructor, so a built binding never
 * holds a null view. The one-argument inflate never attaches; the three-argument one can attach
 * the row itself.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tang.hlcc.chuchu.R;

/**
 * Binds the online_member_item layout: one row of the online member list.
 */
public final class OnlineMemberItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final View itemContainer;

    @NonNull
    public final ImageView ivAvatar;

    @NonNull
    public final ImageView ivMore;

    @NonNull
    public final TextView tvUserName;

    @NonNull
    public final TextView tvLevel;

    private OnlineMemberItemBinding(
            @NonNull LinearLayout rootView,
            @NonNull View itemContainer,
            @NonNull ImageView ivAvatar,
            @NonNull ImageView ivMore,
            @NonNull TextView tvUserName,
            @NonNull TextView tvLevel) {
        this.rootView = rootView;
        this.itemContainer = itemContainer;
        this.ivAvatar = ivAvatar;
        this.ivMore = ivMore;
        this.tvUserName = tvUserName;
        this.tvLevel = tvLevel;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OnlineMemberItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflater gives the root no layout params from the XML, and the
        // row is attached nowhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OnlineMemberItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with false lets the parent build the root's layout params without
        // attaching it, so the view returned is always the row itself. Attachment happens just
        // below, and attachToParent true with a null parent throws on addView.
        View root = inflater.inflate(R.layout.online_member_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OnlineMemberItemBinding bind(@NonNull View rootView) {
        // id is the view being looked up, so the error names the first missing one.
        int id;
        missingId: {
            id = R.id.itemContainer;
            View itemContainer = ViewBindings.findChildViewById(rootView, id);
            if (itemContainer == null) {
                break missingId;
            }

            id = R.id.ivAvatar;
            ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivAvatar == null) {
                break missingId;
            }

            id = R.id.ivMore;
            ImageView ivMore = ViewBindings.findChildViewById(rootView, id);
            if (ivMore == null) {
                break missingId;
            }

            id = R.id.tvUserName;
            TextView tvUserName = ViewBindings.findChildViewById(rootView, id);
            if (tvUserName == null) {
                break missingId;
            }

            id = R.id.tvLevel;
            TextView tvLevel = ViewBindings.findChildViewById(rootView, id);
            if (tvLevel == null) {
                break missingId;
            }

            // The root is cast, not looked up, so a layout whose root is not a LinearLayout throws
            // ClassCastException here even when all five children exist.
            return new OnlineMemberItemBinding((LinearLayout) rootView,
                    itemContainer, ivAvatar, ivMore, tvUserName, tvLevel);
        }
        // This is reached only through a break, and getResourceName turns the int id into its full
        // name, such as package:id/ivMore, for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
