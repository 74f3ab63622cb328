/*
 * Binds a user row whose root is a RelativeLayout: a circular avatar, four required text views and
 * one optional image. bind checks the required ids in order and throws on the first missing one;
 * the constructor then looks up the optional ivAvatar with findViewById and stores null if it is
 * absent. Both inflate overloads end in bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import tang.hlcc.chuchu.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RelativeUserBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout root;

    @NonNull
    public final CircleImageView avatar;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView levelText;

    @NonNull
    public final TextView followText;

    @NonNull
    public final TextView countText;

    // Views the callers use besides the ones above. They are looked up without a check, so in a
    // layout bound with this class that lacks one, that field is null.
    public final ImageView ivAvatar;

    private RelativeUserBinding(@NonNull RelativeLayout root, @NonNull CircleImageView avatar,
            @NonNull TextView nameText, @NonNull TextView levelText, @NonNull TextView followText,
            @NonNull TextView countText) {
        this.root = root;
        this.avatar = avatar;
        this.nameText = nameText;
        this.levelText = levelText;
        this.followText = followText;
        this.countText = countText;
        // This id differs from iv_avatar used for avatar, so the two fields can hold different
        // views, or this one can be null while avatar is set.
        this.ivAvatar = root.findViewById(R.id.ivAvatar);
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return root;
    }

    @NonNull
    public static RelativeUserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RelativeUserBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attach stays off during inflation so the returned root is the row itself, which bind and
        // its RelativeLayout cast need.
        View root = inflater.inflate(R.layout.relative_user, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RelativeUserBinding bind(@NonNull View rootView) {
        // A failed lookup breaks out with the id of the missing view.
        int id;
        // Field names do not match ids here: levelText reads tv_count, followText reads tv_status
        // and countText reads tv_number, so edits should follow the ids. A missing id stops the
        // chain at that point.
        missingId: {
            id = R.id.iv_avatar;
            CircleImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.tv_nickname;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.tv_count;
            TextView levelText = ViewBindings.findChildViewById(rootView, id);
            if (levelText == null) {
                break missingId;
            }

            id = R.id.tv_status;
            TextView followText = ViewBindings.findChildViewById(rootView, id);
            if (followText == null) {
                break missingId;
            }

            id = R.id.tv_number;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            // Requires the layout root to be a RelativeLayout; a different root throws
            // ClassCastException after all lookups passed.
            return new RelativeUserBinding((RelativeLayout) rootView, avatar, nameText, levelText,
                    followText, countText);
        }
        // id holds the first required id that was absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
