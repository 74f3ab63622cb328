package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import f.e0_2;
import f.g0;
import tang.hlcc.chuchu.R;
import y3.c_2;
import y3.d_2;

/**
 * Holds the views of the relative_user layout. The field names do not follow the ids, so check the
 * id before relying on a field.
 */
public final class RelativeUserBinding implements c_2 {
    @e0_2
    private final RelativeLayout root;

    @e0_2
    public final CircleImageView avatar;

    @e0_2
    public final TextView nameText;

    @e0_2
    public final TextView levelText;

    @e0_2
    public final TextView followText;

    @e0_2
    public final TextView countText;

    // Views the callers use besides the ones above. They are looked up without a check, so in a
    // layout bound with this class that lacks one, that field is null.
    public final ImageView ivAvatar;

    private RelativeUserBinding(@e0_2 RelativeLayout root, @e0_2 CircleImageView avatar,
            @e0_2 TextView nameText, @e0_2 TextView levelText, @e0_2 TextView followText,
            @e0_2 TextView countText) {
        this.root = root;
        this.avatar = avatar;
        this.nameText = nameText;
        this.levelText = levelText;
        this.followText = followText;
        this.countText = countText;
        this.ivAvatar = root.findViewById(R.id.ivAvatar);
    }

    @Override
    @e0_2
    public RelativeLayout getRoot() {
        return root;
    }

    @e0_2
    public static RelativeUserBinding inflate(@e0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @e0_2
    public static RelativeUserBinding inflate(@e0_2 LayoutInflater inflater,
            @g0 ViewGroup parent, boolean attachToParent) {
        // attachToParent true requires a non-null parent, or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.relative_user, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @e0_2
    public static RelativeUserBinding bind(@e0_2 View rootView) {
        // A failed lookup breaks out with the id of the missing view.
        int id;
        // Lookups run in this order and stop at the first null result, whose id is reported.
        missingId: {
            id = R.id.iv_avatar;
            CircleImageView avatar = d_2.a(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.tv_nickname;
            TextView nameText = d_2.a(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            // levelText is bound to tv_count, followText to tv_status, and countText to tv_number.
            id = R.id.tv_count;
            TextView levelText = d_2.a(rootView, id);
            if (levelText == null) {
                break missingId;
            }

            id = R.id.tv_status;
            TextView followText = d_2.a(rootView, id);
            if (followText == null) {
                break missingId;
            }

            id = R.id.tv_number;
            TextView countText = d_2.a(rootView, id);
            if (countText == null) {
                break missingId;
            }

            // The root must be a RelativeLayout. The cast is checked only after all five lookups
            // succeed.
            return new RelativeUserBinding((RelativeLayout) rootView, avatar, nameText, levelText,
                    followText, countText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
