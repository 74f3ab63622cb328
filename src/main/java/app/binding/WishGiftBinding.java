/*
 * Binds the wish_gift layout, a ConstraintLayout root with five text views and three
 * WishGiftItemView slots. inflate creates the layout, optionally attaches it, and passes its root
 * to bind. bind looks up all eight views in a fixed order and constructs the binding only when
 * every one exists. Otherwise it throws a NullPointerException whose message carries the resource
 * name of the first absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.brideno.live.views.gift.WishGiftItemView;

import tang.hlcc.chuchu.R;

public final class WishGiftBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Filled from the view with id wishTitleText.
     */
    @NonNull
    public final TextView titleText;

    /**
     * Filled from the view with id wishDescriptionText.
     */
    @NonNull
    public final TextView descriptionText;

    /**
     * Filled from the view with id wishTimeText.
     */
    @NonNull
    public final TextView timeText;

    /**
     * Filled from the view with id infoText.
     */
    @NonNull
    public final TextView statusText;

    /**
     * Filled from the view with id totalCountText.
     */
    @NonNull
    public final TextView countText;

    /**
     * The three gift slots are separate fields rather than a collection, so code that treats them
     * as a group has to address each by name.
     */
    @NonNull
    public final WishGiftItemView giftItemOne;

    @NonNull
    public final WishGiftItemView giftItemTwo;

    @NonNull
    public final WishGiftItemView giftItemThree;

    private WishGiftBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText,
            @NonNull TextView descriptionText, @NonNull TextView timeText, @NonNull TextView statusText,
            @NonNull TextView countText, @NonNull WishGiftItemView giftItemOne,
            @NonNull WishGiftItemView giftItemTwo, @NonNull WishGiftItemView giftItemThree) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.descriptionText = descriptionText;
        this.timeText = timeText;
        this.statusText = statusText;
        this.countText = countText;
        this.giftItemOne = giftItemOne;
        this.giftItemTwo = giftItemTwo;
        this.giftItemThree = giftItemThree;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static WishGiftBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static WishGiftBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.wish_gift, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static WishGiftBinding bind(@NonNull View rootView) {
        // id tracks the view being looked up so a missing one can be named in the error.
        int id;
        // Text views are checked before the gift slots: a layout missing wishTimeText and
        // giftItemTwo fails at wishTimeText, and the slots are never looked up.
        missingId: {
            id = R.id.wishTitleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.wishDescriptionText;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.wishTimeText;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            id = R.id.infoText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            id = R.id.totalCountText;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            id = R.id.giftItemOne;
            WishGiftItemView giftItemOne = ViewBindings.findChildViewById(rootView, id);
            if (giftItemOne == null) {
                break missingId;
            }

            id = R.id.giftItemTwo;
            WishGiftItemView giftItemTwo = ViewBindings.findChildViewById(rootView, id);
            if (giftItemTwo == null) {
                break missingId;
            }

            id = R.id.giftItemThree;
            WishGiftItemView giftItemThree = ViewBindings.findChildViewById(rootView, id);
            if (giftItemThree == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root; any other type throws ClassCastException
            // after all eight lookups passed.
            return new WishGiftBinding((ConstraintLayout) rootView, titleText, descriptionText, timeText,
                    statusText, countText, giftItemOne, giftItemTwo, giftItemThree);
        }
        // id still holds the failed lookup's id, because each step assigns it before searching.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
