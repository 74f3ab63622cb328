/*
 * Binds a card laid out in a CardView with a cover image, a logo, a TagFlowLayout and five text
 * views for title, subtitle, price, date and count, all required, plus four views read without a
 * check. bind looks up the required children by id and throws on the first one missing; the
 * constructor then fills the unchecked fields from the root, leaving null for any id the layout
 * lacks. Both inflate overloads lead to bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.smallmarker.tagflowlayout.TagFlowLayout;

import tang.hlcc.chuchu.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TagCardBinding implements ViewBinding {
    @NonNull
    private final CardView root;

    @NonNull
    public final ImageView coverImage;

    @NonNull
    public final ImageView logoImage;

    @NonNull
    public final TagFlowLayout tagLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView priceText;

    @NonNull
    public final TextView dateText;

    @NonNull
    public final TextView countText;

    // Views the callers use besides the ones above. They are looked up without a check, so in a
    // layout bound with this class that lacks one, that field is null.
    public final ImageView ivCover;

    public final ImageView ivHot;

    public final TextView tvLinkMic;

    /**
     * A second TagFlowLayout reference read from the tagFlowLayout id, separate from tagLayout,
     * which comes from tfl_tags and is checked; the two can be different views, or this one can be
     * null.
     */
    public final TagFlowLayout tagFlowLayout;

    private TagCardBinding(@NonNull CardView root, @NonNull ImageView coverImage,
            @NonNull ImageView logoImage, @NonNull TagFlowLayout tagLayout,
            @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull TextView priceText,
            @NonNull TextView dateText, @NonNull TextView countText) {
        this.root = root;
        this.coverImage = coverImage;
        this.logoImage = logoImage;
        this.tagLayout = tagLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.priceText = priceText;
        this.dateText = dateText;
        this.countText = countText;
        // findViewById on root also tests root itself, whereas the checked lookups in bind search
        // only its descendants.
        this.ivCover = root.findViewById(R.id.ivCover);
        this.ivHot = root.findViewById(R.id.ivHot);
        this.tvLinkMic = root.findViewById(R.id.tvLinkMic);
        this.tagFlowLayout = root.findViewById(R.id.tagFlowLayout);
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return root;
    }

    @NonNull
    public static TagCardBinding inflate(@NonNull LayoutInflater inflater) {
        // Shorthand for inflating with no parent and without attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TagCardBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching here would make the inflater return the parent, so the card is inflated
        // detached and added below when asked.
        View root = inflater.inflate(R.layout.tag_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TagCardBinding bind(@NonNull View rootView) {
        // A failed lookup breaks out with the id of the missing view.
        int id;
        // Lookups follow the field order, so if both iv_logo and tv_card_date are absent, the
        // chain stops at iv_logo and that is the id reported.
        missingId: {
            id = R.id.iv_cover;
            ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.iv_logo;
            ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            // The returned view is cast to TagFlowLayout at this assignment; a different view
            // class under tfl_tags throws ClassCastException rather than being reported as
            // missing.
            id = R.id.tfl_tags;
            TagFlowLayout tagLayout = ViewBindings.findChildViewById(rootView, id);
            if (tagLayout == null) {
                break missingId;
            }

            id = R.id.tv_card_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.tv_card_subtitle;
            TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.tv_card_price;
            TextView priceText = ViewBindings.findChildViewById(rootView, id);
            if (priceText == null) {
                break missingId;
            }

            id = R.id.tv_card_date;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.tv_card_count;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            // The root must be a CardView for this cast to succeed.
            return new TagCardBinding((CardView) rootView, coverImage, logoImage, tagLayout,
                    titleText, subtitleText, priceText, dateText, countText);
        }
        // id is the first required id not found, turned into its full resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
