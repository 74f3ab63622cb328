package app.support;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stone.destiny.activity.BaseActivity;
import com.stone.destiny.utils.DialogHelper;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Captures text, index, item and the layouts and views they affect. All fields are final, so a
 * different item needs a new listener.
 */
public final class LayoutToggleClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final String text;
    public final int index;
    public final ObjectRef actionHandler;
    public final Function2 item;
    public final LinearLayout primaryLayout;
    public final LinearLayout secondaryLayout;
    public final TextView titleView;
    public final TextView subtitleView;
    public final TextView actionView;
    public final ImageView iconView;

    public LayoutToggleClickListener(BaseActivity baseActivity, String str, int i, ObjectRef actionHandler, Function2 function2, LinearLayout linearLayout, LinearLayout linearLayout2, TextView textView, TextView textView2, TextView textView3, ImageView imageView) {
        activity = baseActivity;
        text = str;
        index = i;
        this.actionHandler = actionHandler;
        item = function2;
        primaryLayout = linearLayout;
        secondaryLayout = linearLayout2;
        titleView = textView;
        subtitleView = textView2;
        actionView = textView3;
        iconView = imageView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Arguments follow constructor order, with the clicked view appended last.
        DialogHelper.showUserInfo(activity, text, index, actionHandler, item, primaryLayout, secondaryLayout, titleView, subtitleView, actionView, iconView, view);
    }
}
