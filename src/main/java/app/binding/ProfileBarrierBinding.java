package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import f.e0_2;
import f.g0;
import tang.hlcc.chuchu.R;
import y3.c_2;
import y3.d_2;

/**
 * Holds the views of the profile_barrier layout. root and contentLayout refer to the same object.
 */
public final class ProfileBarrierBinding implements c_2 {
    @e0_2
    private final ConstraintLayout root;

    @e0_2
    public final Barrier barrier;

    @e0_2
    public final CircleImageView avatar;

    @e0_2
    public final ImageView icon;

    @e0_2
    public final ConstraintLayout contentLayout;

    @e0_2
    public final TextView titleText;

    @e0_2
    public final TextView subtitleText;

    @e0_2
    public final TextView valueText;

    private ProfileBarrierBinding(@e0_2 ConstraintLayout root, @e0_2 Barrier barrier,
            @e0_2 CircleImageView avatar, @e0_2 ImageView icon,
            @e0_2 ConstraintLayout contentLayout, @e0_2 TextView titleText,
            @e0_2 TextView subtitleText, @e0_2 TextView valueText) {
        this.root = root;
        this.barrier = barrier;
        this.avatar = avatar;
        this.icon = icon;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.valueText = valueText;
    }

    @Override
    @e0_2
    public ConstraintLayout getRoot() {
        return root;
    }

    @e0_2
    public static ProfileBarrierBinding inflate(@e0_2 LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @e0_2
    public static ProfileBarrierBinding inflate(@e0_2 LayoutInflater inflater,
            @g0 ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here. attachToParent true with a null parent
        // throws NullPointerException in addView.
        View root = inflater.inflate(R.layout.profile_barrier, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @e0_2
    public static ProfileBarrierBinding bind(@e0_2 View rootView) {
        // A failed lookup breaks out with the id of the missing view.
        int id;
        // Lookups stop at the first null result, and only that view's id is reported.
        missingId: {
            id = R.id.barrier;
            Barrier barrier = d_2.a(rootView, id);
            if (barrier == null) {
                break missingId;
            }

            id = R.id.iv_avatar;
            CircleImageView avatar = d_2.a(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            // icon is bound to the view with id iv_badge.
            id = R.id.iv_badge;
            ImageView icon = d_2.a(rootView, id);
            if (icon == null) {
                break missingId;
            }

            // Not looked up: the root itself serves as contentLayout, so it can never be reported
            // missing. A root that is not a ConstraintLayout throws ClassCastException here,
            // before the text lookups run.
            ConstraintLayout contentLayout = (ConstraintLayout) rootView;

            id = R.id.tv_label;
            TextView titleText = d_2.a(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.tv_sub_label;
            TextView subtitleText = d_2.a(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            id = R.id.tv_value;
            TextView valueText = d_2.a(rootView, id);
            if (valueText == null) {
                break missingId;
            }

            return new ProfileBarrierBinding((ConstraintLayout) rootView, barrier, avatar, icon,
                    contentLayout, titleText, subtitleText, valueText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
