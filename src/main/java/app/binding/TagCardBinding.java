package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.smallmarker.tagflowlayout.TagFlowLayout;

import f.e0_2;
import f.g0;
import tang.hlcc.chuchu.R;
import y3.c_2;
import y3.d_2;

/**
 * Holds the views of the tag_card layout. Every field is set once in the constructor.
 */
public final class TagCardBinding implements c_2 {
    @e0_2
    private final CardView root;

    @e0_2
    public final ImageView coverImage;

    @e0_2
    public final ImageView logoImage;

    @e0_2
    public final TagFlowLayout tagLayout;

    @e0_2
    public final TextView titleText;

    @e0_2
    public final TextView subtitleText;

    @e0_2
    public final TextView priceText;

    @e0_2
    public final TextView dateText;

    @e0_2
    public final TextView countText;

    // Views the callers use besides the ones above. They are looked up without a check, so in a
    // layout bound with this class that lacks one, that field is null.
    public final ImageView ivCover;

    public final ImageView ivHot;

    public final TextView tvLinkMic;

    public final TagFlowLayout tagFlowLayout;

    private TagCardBinding(@e0_2 CardView root, @e0_2 ImageView coverImage,
            @e0_2 ImageView logoImage, @e0_2 TagFlowLayout tagLayout,
            @e0_2 TextView titleText, @e0_2 TextView subtitleText, @e0_2 TextView priceText,
            @e0_2 TextView dateText, @e0_2 TextView countText) {
        this.root = root;
        this.coverImage = coverImage;
        this.logoImage = logoImage;
        this.tagLayout = tagLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.priceText = priceText;
        this.dateText = dateText;
        this.countText = countText;
        this.ivCover = root.findViewById(R.id.ivCover);
        this.ivHot = root.findViewById(R.id.ivHot);
        this.tvLinkMic = root.findViewById(R.id.tvLinkMic);
        this.tagFlowLayout = root.findViewById(R.id.tagFlowLayout);
    }

    @Override
    @e0_2
    public CardView getRoot() {
        return root;
    }

    @e0_2
    public static TagCardBinding inflate(@e0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @e0_2
    public static TagCardBinding inflate(@e0_2 LayoutInflater inflater,
            @g0 ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params. attachToParent true with a null parent throws
        // NullPointerException in addView.
        View root = inflater.inflate(R.layout.tag_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding runs after addView, so a missing view throws with the root already attached.
        return bind(root);
    }

    @e0_2
    public static TagCardBinding bind(@e0_2 View rootView) {
        // A failed lookup breaks out with the id of the missing view.
        int id;
        // Lookups stop at the first null result. id is left at that lookup, and the later views
        // are not checked.
        missingId: {
            id = R.id.iv_cover;
            ImageView coverImage = d_2.a(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.iv_logo;
            ImageView logoImage = d_2.a(rootView, id);
            if (logoImage == null) {
                break missingId;
            }

            id = R.id.tfl_tags;
            TagFlowLayout tagLayout = d_2.a(rootView, id);
            if (tagLayout == null) {
                break missingId;
            }

            id = R.id.tv_card_title;
            TextView titleText = d_2.a(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.tv_card_subtitle;
            TextView subtitleText = d_2.a(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.tv_card_price;
            TextView priceText = d_2.a(rootView, id);
            if (priceText == null) {
                break missingId;
            }

            id = R.id.tv_card_date;
            TextView dateText = d_2.a(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            id = R.id.tv_card_count;
            TextView countText = d_2.a(rootView, id);
            if (countText == null) {
                break missingId;
            }

            // The cast runs only after all eight lookups succeed. A root that is not a CardView
            // throws ClassCastException instead of the missing-view error.
            return new TagCardBinding((CardView) rootView, coverImage, logoImage, tagLayout,
                    titleText, subtitleText, priceText, dateText, countText);
        }
        // Reached only through a break, with id naming the first missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
