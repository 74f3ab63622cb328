/*
 * Binds a header laid out in a FrameLayout: a circular avatar, four images, an info LinearLayout
 * and ten text views, all required, plus six further views that may be absent. bind resolves the
 * required children in sequence and throws on the first missing one; only after all succeed does
 * the constructor run, filling the optional fields with plain findViewById calls on the root. Both
 * inflate overloads end in bind, so every instance has passed the same checks. Callers must treat
 * the optional fields as possibly null, while the annotated ones are always set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import tang.hlcc.chuchu.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ProfileHeaderBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final CircleImageView avatar;

    @NonNull
    public final ImageView badgeImage;

    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final ImageView thumbImage;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final LinearLayout infoLayout;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView countText;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final TextView descText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView levelText;

    // Views the callers use besides the ones above. They are looked up without a check, so in a
    // layout bound with this class that lacks one, that field is null.
    public final ImageView ivAvatar;

    public final ImageView ivRegard;

    public final TextView tvChat;

    public final TextView tvInviteSeat;

    public final TextView tvKickMember;

    public final TextView tvMuteMember;

    /**
     * Runs only from bind, after every required view was found; the six optional lookups here
     * search root and everything under it, root included, and store null for an id that is not
     * there.
     */
    private ProfileHeaderBinding(@NonNull FrameLayout root, @NonNull CircleImageView avatar,
            @NonNull ImageView badgeImage, @NonNull ImageView coverImage,
            @NonNull ImageView thumbImage, @NonNull ImageView iconImage,
            @NonNull LinearLayout infoLayout, @NonNull TextView nameText,
            @NonNull TextView titleText, @NonNull TextView subtitleText,
            @NonNull TextView dateText, @NonNull TextView countText, @NonNull TextView priceText,
            @NonNull TextView descText, @NonNull TextView statusText, @NonNull TextView timeText,
            @NonNull TextView levelText) {
        this.root = root;
        this.avatar = avatar;
        this.badgeImage = badgeImage;
        this.coverImage = coverImage;
        this.thumbImage = thumbImage;
        this.iconImage = iconImage;
        this.infoLayout = infoLayout;
        this.nameText = nameText;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.dateText = dateText;
        this.countText = countText;
        this.priceText = priceText;
        this.descText = descText;
        this.statusText = statusText;
        this.timeText = timeText;
        this.levelText = levelText;
        // ivAvatar is distinct from avatar: avatar comes from iv_avatar through the checked
        // lookup, while this reads the separate ivAvatar id and may be null.
        this.ivAvatar = root.findViewById(R.id.ivAvatar);
        this.ivRegard = root.findViewById(R.id.ivRegard);
        this.tvChat = root.findViewById(R.id.tvChat);
        this.tvInviteSeat = root.findViewById(R.id.tvInviteSeat);
        this.tvKickMember = root.findViewById(R.id.tvKickMember);
        this.tvMuteMember = root.findViewById(R.id.tvMuteMember);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return root;
    }

    @NonNull
    public static ProfileHeaderBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with no parent and no attach; the root is left for the caller to add
        // to a container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProfileHeaderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach off returns the layout's own root, which bind needs; with attach
        // on the inflater would return the parent instead.
        View root = inflater.inflate(R.layout.profile_header, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProfileHeaderBinding bind(@NonNull View rootView) {
        // A failed lookup breaks out with the id of the missing view.
        int id;
        // Sixteen required lookups run in order; the first one returning null stops the chain, so
        // later views are not checked and the error names only that first id.
        missingId: {
            id = R.id.iv_avatar;
            CircleImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            // badgeImage and coverImage are read from iv_left and iv_right; the field names do not
            // follow the ids, so match on the id when editing the layout.
            id = R.id.iv_left;
            ImageView badgeImage = ViewBindings.findChildViewById(rootView, id);
            if (badgeImage == null) {
                break missingId;
            }

            id = R.id.iv_right;
            ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.iv_thumb;
            ImageView thumbImage = ViewBindings.findChildViewById(rootView, id);
            if (thumbImage == null) {
                break missingId;
            }

            id = R.id.iv_icon;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            id = R.id.ll_info;
            // The view is cast to LinearLayout at this assignment, so a different view class under
            // ll_info throws ClassCastException instead of being reported as missing.
            LinearLayout infoLayout = ViewBindings.findChildViewById(rootView, id);
            if (infoLayout == null) {
                break missingId;
            }

            id = R.id.tv_name;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.tv_subtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.tv_date;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.tv_count;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            id = R.id.tv_price;
            TextView priceText = ViewBindings.findChildViewById(rootView, id);
            if (priceText == null) {
                break missingId;
            }

            id = R.id.tv_desc;
            TextView descText = ViewBindings.findChildViewById(rootView, id);
            if (descText == null) {
                break missingId;
            }

            id = R.id.tv_status;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.tv_time;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = R.id.tv_level;
            TextView levelText = ViewBindings.findChildViewById(rootView, id);
            if (levelText == null) {
                break missingId;
            }

            // The cast requires a FrameLayout root; a layout with another root type passes every
            // lookup above and then fails here.
            return new ProfileHeaderBinding((FrameLayout) rootView, avatar, badgeImage, coverImage,
                    thumbImage, iconImage, infoLayout, nameText, titleText, subtitleText, dateText,
                    countText, priceText, descText, statusText, timeText, levelText);
        }
        // Only reached by a break, so id is the first required id that was absent, converted to
        // its resource name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
