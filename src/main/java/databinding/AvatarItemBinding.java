package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tang.hlcc.chuchu.R;

/**
 * Binds avatar_item into a parent view group (UserEntryEffectsView): the avatar and the name of the
 * entering user.
 */
public final class AvatarItemBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final ImageView ivAvatar;

    @NonNull
    public final TextView nameText;

    private AvatarItemBinding(
            @NonNull View rootView,
            @NonNull ImageView ivAvatar,
            @NonNull TextView nameText) {
        this.rootView = rootView;
        this.ivAvatar = ivAvatar;
        this.nameText = nameText;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    /**
     * The layout's views are added to parent, which becomes the root.
     */
    @NonNull
    public static AvatarItemBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.avatar_item, parent);
        return bind(parent);
    }

    @NonNull
    public static AvatarItemBinding bind(@NonNull View rootView) {
        // id is the view being looked up, so the error names the first missing one.
        int id;
        missingId: {
            id = R.id.ivAvatar;
            ImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
            if (ivAvatar == null) {
                break missingId;
            }

            id = R.id.nameText;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            return new AvatarItemBinding(rootView, ivAvatar, nameText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
