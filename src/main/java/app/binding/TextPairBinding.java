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

/**
 * Binds the text_pair layout, which is inflated directly into a parent. rootView is that parent
 * with no cast, so any View type is accepted.
 */
public final class TextPairBinding implements c_2 {
    @e0_2
    private final View rootView;

    @e0_2
    public final TextView titleText;

    @e0_2
    public final TextView subtitleText;

    private TextPairBinding(@e0_2 View rootView, @e0_2 TextView titleText,
            @e0_2 TextView subtitleText) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }

    @Override
    @e0_2
    public View getRoot() {
        return rootView;
    }

    @e0_2
    public static TextPairBinding inflate(@e0_2 LayoutInflater inflater,
            @e0_2 ViewGroup parent) {
        // Checks before inflating, so a null parent fails with the message "parent" and nothing is
        // inflated.
        Objects.requireNonNull(parent, "parent");
        inflater.inflate(R.layout.text_pair, parent);
        // Binds on parent, not on the inflated view, so getRoot returns parent.
        return bind(parent);
    }

    @e0_2
    public static TextPairBinding bind(@e0_2 View rootView) {
        // Breaks out with the ID of the first missing view.
        int id;
        missingId: {
            id = R.id.pair_title;
            TextView titleText = d_2.a(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = R.id.pair_subtitle;
            TextView subtitleText = d_2.a(rootView, id);
            if (subtitleText == null) {
                break missingId;
            }

            return new TextPairBinding(rootView, titleText, subtitleText);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
