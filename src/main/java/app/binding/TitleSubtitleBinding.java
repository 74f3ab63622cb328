package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Objects;

import f.e0_2;
import tang.hlcc.chuchu.R;
import y3.c_2;
import y3.d_2;

public final class TitleSubtitleBinding implements c_2 {
    @e0_2
    private final View root;

    @e0_2
    public final TextView titleText;

    @e0_2
    public final TextView subtitleText;

    private TitleSubtitleBinding(@e0_2 View root, @e0_2 TextView titleText,
            @e0_2 TextView subtitleText) {
        this.root = root;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    @e0_2
    public View getRoot() {
        return root;
    }

    @e0_2
    public static TitleSubtitleBinding inflate(@e0_2 LayoutInflater inflater,
            @e0_2 ViewGroup parent) {
        // Throws NullPointerException with the message "parent" before anything is inflated.
        Objects.requireNonNull(parent, "parent");
        // The two-argument inflate attaches the layout to parent. The binding's root is therefore
        // parent itself, not the inflated layout, and bind starts from parent.
        inflater.inflate(R.layout.title_subtitle, parent);
        return bind(parent);
    }

    @e0_2
    public static TitleSubtitleBinding bind(@e0_2 View rootView) {
        // A failed lookup breaks out with the id of the missing view.
        int id;
        missingId: {
            id = R.id.tv_heading;
            TextView titleText = d_2.a(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.tv_sub_heading;
            TextView subtitleText = d_2.a(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            // There is no cast, so a root of any View type is accepted.
            return new TitleSubtitleBinding(rootView, titleText, subtitleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
