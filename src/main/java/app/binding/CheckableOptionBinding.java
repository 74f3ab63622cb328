/*
 * Wraps the checkable_option layout, a FrameLayout root, in typed view fields. Seven views are
 * required: bind checks each one and throws, naming the first absent id. The six seat views are
 * instead fetched in the constructor with plain findViewById and may end up null. Construction
 * therefore runs in two stages: bind validates the required set, then the constructor looks up the
 * optional set from the same root. Use inflate to create and optionally attach the layout, or call
 * bind on an existing view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tang.hlcc.chuchu.R;

public final class CheckableOptionBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final AppCompatImageView backIcon;

    /**
     * Filled from the view with id previewImage.
     */
    @NonNull
    public final ImageView coverImage;

    /**
     * Filled from the view with id pictureImage.
     */
    @NonNull
    public final ImageView checkIcon;

    @NonNull
    public final CheckedTextView optionCheck;

    @NonNull
    public final LinearLayout optionsLayout;

    @NonNull
    public final TextView labelText;

    @NonNull
    public final FrameLayout footerFrame;

    // Views the callers use besides the ones above. They are looked up without a check, so in a
    // layout bound with this class that lacks one, that field is null.
    public final TextView tvNickName;

    /**
     * Looked up by id seatGift.
     */
    public final ImageView ivGift;

    /**
     * Looked up by id seatDownMic.
     */
    public final ImageView ivDownMic;

    /**
     * Looked up by id seatMuteMic; because the field is typed CheckedTextView, a view of another
     * type at that id makes the assignment throw ClassCastException.
     */
    public final CheckedTextView ivMuteMic;

    /**
     * Looked up by id seatFlow.
     */
    public final ImageView ivFlow;

    public final LinearLayout llSeatUserinfo;

    /**
     * Besides storing the checked views, the constructor searches rootView for the optional ones;
     * View.findViewById also matches rootView itself, whereas the ViewBindings lookups in bind
     * search only its descendants.
     */
    private CheckableOptionBinding(@NonNull FrameLayout rootView, @NonNull AppCompatImageView backIcon,
            @NonNull ImageView coverImage, @NonNull ImageView checkIcon,
            @NonNull CheckedTextView optionCheck, @NonNull LinearLayout optionsLayout,
            @NonNull TextView labelText, @NonNull FrameLayout footerFrame) {
        this.rootView = rootView;
        this.backIcon = backIcon;
        this.coverImage = coverImage;
        this.checkIcon = checkIcon;
        this.optionCheck = optionCheck;
        this.optionsLayout = optionsLayout;
        this.labelText = labelText;
        this.footerFrame = footerFrame;
        // These lookups run after the required fields are set and have no effect on whether
        // construction succeeds; an id that is not found yields null.
        this.tvNickName = rootView.findViewById(R.id.seatNickName);
        this.ivGift = rootView.findViewById(R.id.seatGift);
        this.ivDownMic = rootView.findViewById(R.id.seatDownMic);
        this.ivMuteMic = rootView.findViewById(R.id.seatMuteMic);
        this.ivFlow = rootView.findViewById(R.id.seatFlow);
        this.llSeatUserinfo = rootView.findViewById(R.id.llSeatUserinfo);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CheckableOptionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CheckableOptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent, when non-null, only supplies layout params here; attaching happens on the next
        // lines and needs a non-null parent.
        View root = inflater.inflate(R.layout.checkable_option, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CheckableOptionBinding bind(@NonNull View rootView) {
        // id tracks the view being looked up so a missing one can be named in the error.
        int id;
        // Lookups follow field order, so if both optionCheck and footerFrame are absent, the error
        // names optionCheck.
        missingId: {
            id = R.id.backIcon;
            AppCompatImageView backIcon = ViewBindings.findChildViewById(rootView, id);
            if (backIcon == null) {
                break missingId;
            }

            id = R.id.previewImage;
            ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
            if (coverImage == null) {
                break missingId;
            }

            id = R.id.pictureImage;
            ImageView checkIcon = ViewBindings.findChildViewById(rootView, id);
            if (checkIcon == null) {
                break missingId;
            }

            id = R.id.optionCheck;
            CheckedTextView optionCheck = ViewBindings.findChildViewById(rootView, id);
            if (optionCheck == null) {
                break missingId;
            }

            id = R.id.optionsLayout;
            LinearLayout optionsLayout = ViewBindings.findChildViewById(rootView, id);
            if (optionsLayout == null) {
                break missingId;
            }

            id = R.id.labelText;
            TextView labelText = ViewBindings.findChildViewById(rootView, id);
            if (labelText == null) {
                break missingId;
            }

            id = R.id.footerFrame;
            FrameLayout footerFrame = ViewBindings.findChildViewById(rootView, id);
            if (footerFrame == null) {
                break missingId;
            }

            // The cast to FrameLayout must hold; the constructor then runs its unchecked lookups
            // on this same root.
            return new CheckableOptionBinding((FrameLayout) rootView, backIcon, coverImage, checkIcon,
                    optionCheck, optionsLayout, labelText, footerFrame);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
