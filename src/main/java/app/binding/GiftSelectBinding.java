/*
 * Gives typed access to the views of one inflated layout tree. inflate builds the tree from the
 * layout resource and passes its root to bind. bind looks up each required view by ID in a fixed
 * order and calls the private constructor only when every lookup has found something. Otherwise it
 * throws a NullPointerException naming the first missing ID, so a caller gets either a binding
 * with all fields set or no binding at all.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brideno.live.views.GiftRecyclerView;

import tang.hlcc.chuchu.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Binds the fragment_select_wish layout: a FrameLayout root with an icon, four radio options and
 * their group, a gift list, a progress bar, and title and footer texts.
 */
public final class GiftSelectBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final RadioButton option1;

    @NonNull
    public final RadioButton option2;

    @NonNull
    public final RadioButton option3;

    @NonNull
    public final RadioButton option4;

    @NonNull
    public final RadioGroup optionGroup;

    @NonNull
    public final GiftRecyclerView giftList;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView footerText;

    /**
     * Private and unchecked, because bind is its only caller and passes only views it has already
     * found.
     */
    private GiftSelectBinding(@NonNull FrameLayout rootView, @NonNull ImageView iconImage,
            @NonNull RadioButton option1, @NonNull RadioButton option2,
            @NonNull RadioButton option3, @NonNull RadioButton option4,
            @NonNull RadioGroup optionGroup, @NonNull GiftRecyclerView giftList,
            @NonNull ProgressBar progressBar, @NonNull TextView titleText,
            @NonNull TextView footerText) {
        this.rootView = rootView;
        this.iconImage = iconImage;
        this.option1 = option1;
        this.option2 = option2;
        this.option3 = option3;
        this.option4 = option4;
        this.optionGroup = optionGroup;
        this.giftList = giftList;
        this.progressBar = progressBar;
        this.titleText = titleText;
        this.footerText = footerText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and without attaching. With a null parent, LayoutInflater ignores
     * the root element's layout_ attributes, so the root gets layout params only when the caller
     * adds getRoot() somewhere.
     */
    @NonNull
    public static GiftSelectBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static GiftSelectBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when attachToParent is true, so here parent only supplies the
        // root's layout params; the attach itself is the separate addView below.
        View root = inflater.inflate(R.layout.fragment_select_wish, parent, false);
        if (attachToParent) {
            // Runs before bind, so when bind throws for a missing view, the root has already been
            // added to parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static GiftSelectBinding bind(@NonNull View rootView) {
        // Breaks out with the ID of the first missing view.
        int id;
        // Example: if icon_image and option50 are present but option200 is absent, the third check
        // breaks out with id holding R.id.option200. The code after the block reports that ID, and
        // the later views are never looked up.
        missingId: {
            id = R.id.icon_image;
            ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            // The option fields match by position, not by ID name: option1 uses option50, option2
            // uses option200, option3 uses option1000, and option4 uses option4.
            id = R.id.option50;
            RadioButton option1 = ViewBindings.findChildViewById(rootView, id);
            if (option1 == null) {
                break missingId;
            }

            id = R.id.option200;
            RadioButton option2 = ViewBindings.findChildViewById(rootView, id);
            if (option2 == null) {
                break missingId;
            }

            id = R.id.option1000;
            RadioButton option3 = ViewBindings.findChildViewById(rootView, id);
            if (option3 == null) {
                break missingId;
            }

            id = R.id.option4;
            RadioButton option4 = ViewBindings.findChildViewById(rootView, id);
            if (option4 == null) {
                break missingId;
            }

            id = R.id.option_group;
            RadioGroup optionGroup = ViewBindings.findChildViewById(rootView, id);
            if (optionGroup == null) {
                break missingId;
            }

            id = R.id.gift_list;
            GiftRecyclerView giftList = ViewBindings.findChildViewById(rootView, id);
            if (giftList == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = R.id.title_text;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.footer_text;
            TextView footerText = ViewBindings.findChildViewById(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // The root must be a FrameLayout; otherwise this cast throws ClassCastException, and
            // only after all ten lookups have succeeded.
            return new GiftSelectBinding((FrameLayout) rootView, iconImage, option1, option2,
                    option3, option4, optionGroup, giftList, progressBar, titleText, footerText);
        }
        // Reached only through a break, so id is the ID that failed; getResourceName gives its
        // full package:type/entry name for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
