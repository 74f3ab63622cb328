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

import f.e0_2;
import f.g0;
import tang.hlcc.chuchu.R;
import y3.c_2;
import y3.d_2;

/**
 * Binds the gift_select layout: a FrameLayout root with an icon, four radio options and their
 * group, a gift list, a progress bar, and title and footer texts.
 */
public final class GiftSelectBinding implements c_2 {
    @e0_2
    private final FrameLayout rootView;

    @e0_2
    public final ImageView iconImage;

    @e0_2
    public final RadioButton option1;

    @e0_2
    public final RadioButton option2;

    @e0_2
    public final RadioButton option3;

    @e0_2
    public final RadioButton option4;

    @e0_2
    public final RadioGroup optionGroup;

    @e0_2
    public final GiftRecyclerView giftList;

    @e0_2
    public final ProgressBar progressBar;

    @e0_2
    public final TextView titleText;

    @e0_2
    public final TextView footerText;

    private GiftSelectBinding(@e0_2 FrameLayout rootView, @e0_2 ImageView iconImage,
            @e0_2 RadioButton option1, @e0_2 RadioButton option2,
            @e0_2 RadioButton option3, @e0_2 RadioButton option4,
            @e0_2 RadioGroup optionGroup, @e0_2 GiftRecyclerView giftList,
            @e0_2 ProgressBar progressBar, @e0_2 TextView titleText,
            @e0_2 TextView footerText) {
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
    @e0_2
    public FrameLayout getRoot() {
        return rootView;
    }

    @e0_2
    public static GiftSelectBinding inflate(@e0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @e0_2
    public static GiftSelectBinding inflate(@e0_2 LayoutInflater inflater,
            @g0 ViewGroup parent, boolean attachToParent) {
        // Parent only supplies layout params during inflation. When attachToParent is true, parent
        // must be non-null or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.gift_select, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @e0_2
    public static GiftSelectBinding bind(@e0_2 View rootView) {
        // Breaks out with the ID of the first missing view.
        int id;
        missingId: {
            id = R.id.icon_image;
            ImageView iconImage = d_2.a(rootView, id);
            if (iconImage == null) {
                break missingId;
            }

            // The four options are checked before their RadioGroup. This order only decides which
            // ID the exception names when several views are absent.
            id = R.id.option1;
            RadioButton option1 = d_2.a(rootView, id);
            if (option1 == null) {
                break missingId;
            }

            id = R.id.option2;
            RadioButton option2 = d_2.a(rootView, id);
            if (option2 == null) {
                break missingId;
            }

            id = R.id.option3;
            RadioButton option3 = d_2.a(rootView, id);
            if (option3 == null) {
                break missingId;
            }

            id = R.id.option4;
            RadioButton option4 = d_2.a(rootView, id);
            if (option4 == null) {
                break missingId;
            }

            id = R.id.option_group;
            RadioGroup optionGroup = d_2.a(rootView, id);
            if (optionGroup == null) {
                break missingId;
            }

            id = R.id.gift_list;
            GiftRecyclerView giftList = d_2.a(rootView, id);
            if (giftList == null) {
                break missingId;
            }

            id = R.id.progress_bar;
            ProgressBar progressBar = d_2.a(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            // title_text and footer_text are the same ID constants that WishGiftBinding2 and
            // TaskProgressBinding bind to other fields. Changing one of these IDs affects all
            // three bindings.
            id = R.id.title_text;
            TextView titleText = d_2.a(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.footer_text;
            TextView footerText = d_2.a(rootView, id);
            if (footerText == null) {
                break missingId;
            }

            // Arguments are positional and several share a type: option1 to option4 are all
            // RadioButton, and both texts are TextView. A swap compiles but binds the wrong view.
            // A root that is not a FrameLayout throws ClassCastException here.
            return new GiftSelectBinding((FrameLayout) rootView, iconImage, option1, option2,
                    option3, option4, optionGroup, giftList, progressBar, titleText, footerText);
        }
        // Reached only by a break, with id naming the first view not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
