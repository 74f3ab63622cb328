/*
 * Gives typed access to the fragment_current_wish layout tree. inflate creates the tree and passes
 * its root to bind. bind looks up eleven views in a fixed order: a Group, six texts, a switch and
 * three WishGiftItemView items. If any lookup fails, it throws a NullPointerException naming the
 * first missing ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.brideno.live.views.gift.WishGiftItemView;

import tang.hlcc.chuchu.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Holds the views of the fragment_current_wish layout, all resolved in bind. Once construction
 * succeeds, every field is non-null.
 */
public final class WishGiftBinding2 implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A ConstraintLayout Group, looked up first in bind, so a layout without content_group fails
     * before any other view is checked.
     */
    @NonNull
    public final Group group;

    @NonNull
    public final TextView priceText;

    /**
     * Looked up by title_text, the same ID constant GiftSelectBinding uses for its titleText.
     */
    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView countText;

    @NonNull
    public final SwitchCompat switchView;

    @NonNull
    public final TextView hintText;

    /**
     * Looked up by footer_text, the ID constant that GiftSelectBinding and TaskProgressBinding
     * also use.
     */
    @NonNull
    public final TextView timeText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final WishGiftItemView giftItem1;

    @NonNull
    public final WishGiftItemView giftItem2;

    @NonNull
    public final WishGiftItemView giftItem3;

    private WishGiftBinding2(@NonNull ConstraintLayout rootView, @NonNull Group group,
            @NonNull TextView priceText, @NonNull TextView nameText, @NonNull TextView countText,
            @NonNull SwitchCompat switchView, @NonNull TextView hintText,
            @NonNull TextView timeText, @NonNull TextView statusText,
            @NonNull WishGiftItemView giftItem1, @NonNull WishGiftItemView giftItem2,
            @NonNull WishGiftItemView giftItem3) {
        this.rootView = rootView;
        this.group = group;
        this.priceText = priceText;
        this.nameText = nameText;
        this.countText = countText;
        this.switchView = switchView;
        this.hintText = hintText;
        this.timeText = timeText;
        this.statusText = statusText;
        this.giftItem1 = giftItem1;
        this.giftItem2 = giftItem2;
        this.giftItem3 = giftItem3;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WishGiftBinding2 inflate(@NonNull LayoutInflater inflater) {
        // With a null parent, the root element's layout_ attributes are ignored until getRoot() is
        // added to a parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WishGiftBinding2 inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached; parent, if given, only supplies layout params.
        View root = inflater.inflate(R.layout.fragment_current_wish, parent, false);
        if (attachToParent) {
            // Runs before bind, so a missing view is reported after the root is already in parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WishGiftBinding2 bind(@NonNull View rootView) {
        // Breaks out with the ID of the first missing view.
        int id;
        // Example: if switch_view is absent, the first four lookups succeed, and the fifth breaks
        // out with id set to R.id.switch_view. The gift items are never looked up.
        missingId: {
            id = R.id.content_group;
            Group group = ViewBindings.findChildViewById(rootView, id);
            if (group == null) {
                break missingId;
            }

            id = R.id.price_text;
            TextView priceText = ViewBindings.findChildViewById(rootView, id);
            if (priceText == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = R.id.count_text;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            id = R.id.switch_view;
            SwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
            if (switchView == null) {
                break missingId;
            }

            id = R.id.hint_text;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = R.id.footer_text;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = R.id.status_text;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // The three item views map in order to gift_item1 to gift_item3.
            id = R.id.gift_item1;
            WishGiftItemView giftItem1 = ViewBindings.findChildViewById(rootView, id);
            if (giftItem1 == null) {
                break missingId;
            }

            id = R.id.gift_item2;
            WishGiftItemView giftItem2 = ViewBindings.findChildViewById(rootView, id);
            if (giftItem2 == null) {
                break missingId;
            }

            id = R.id.gift_item3;
            WishGiftItemView giftItem3 = ViewBindings.findChildViewById(rootView, id);
            if (giftItem3 == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout; otherwise this cast throws ClassCastException
            // after all eleven lookups.
            return new WishGiftBinding2((ConstraintLayout) rootView, group, priceText, nameText,
                    countText, switchView, hintText, timeText, statusText, giftItem1, giftItem2,
                    giftItem3);
        }
        // id is the ID that broke out of the block, named in full in the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
