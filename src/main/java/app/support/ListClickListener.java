/*
 * Keeps an activity, a raw ArrayList, a TextView, a LinearLayout and a TopUpAdapter, and forwards
 * them, with the clicked view, to DialogHelper.showTopUpLevels. The list is held by reference, so
 * whatever its owner added or removed before the click is what the helper receives.
 */
package app.support;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stone.destiny.activity.BaseActivity;
import com.stone.destiny.utils.DialogHelper;

import java.util.ArrayList;

import app.adapter.TopUpAdapter;

public final class ListClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final ArrayList items;
    public final TextView titleView;
    public final LinearLayout container;
    public final TopUpAdapter adapter;

    public ListClickListener(BaseActivity baseActivity, ArrayList arrayList, TextView textView, LinearLayout linearLayout, TopUpAdapter adapter) {
        activity = baseActivity;
        items = arrayList;
        titleView = textView;
        container = linearLayout;
        this.adapter = adapter;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DialogHelper.INSTANCE.showTopUpLevels(activity, items, titleView, container, adapter, view);
    }
}
