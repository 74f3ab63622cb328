/*
 * Holds four LinearLayouts, a TextView and a string, and on click passes them in constructor
 * order, with the clicked view, to DialogHelper.toggleStepVisibility. No boxes or callbacks are
 * captured, so every reference is fixed at construction, though the views themselves may have
 * changed state by click time.
 */
package app.support;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stone.destiny.utils.DialogHelper;

public final class LinearClickListener implements View.OnClickListener {
    public final LinearLayout firstLayout;
    public final TextView titleView;
    public final LinearLayout secondLayout;
    public final LinearLayout thirdLayout;
    public final String tag;
    public final LinearLayout fourthLayout;

    public LinearClickListener(LinearLayout linearLayout, TextView textView, LinearLayout linearLayout2, LinearLayout linearLayout3, String str, LinearLayout linearLayout4) {
        firstLayout = linearLayout;
        titleView = textView;
        secondLayout = linearLayout2;
        thirdLayout = linearLayout3;
        tag = str;
        fourthLayout = linearLayout4;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DialogHelper.INSTANCE.toggleStepVisibility(firstLayout, titleView, secondLayout, thirdLayout, tag, fourthLayout, view);
    }
}
