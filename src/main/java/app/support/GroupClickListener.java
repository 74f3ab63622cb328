package app.support;

import android.view.View;
import android.widget.TextView;

import com.stone.destiny.activity.BaseActivity;
import com.stone.destiny.utils.DialogHelper;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Holds the views, activity and handler for one click. The activity stays referenced for as long
 * as the view keeps this listener.
 */
public final class GroupClickListener implements View.OnClickListener {
    public final TextView firstView;
    public final BaseActivity activity;
    public final ObjectRef actionHandler;
    public final TextView secondView;
    public final TextView thirdView;
    public final TextView fourthView;
    public final TextView fifthView;
    public final TextView sixthView;

    public GroupClickListener(TextView textView, BaseActivity baseActivity, TextView textView2, TextView textView3, TextView textView4, TextView textView5, TextView textView6, ObjectRef actionHandler) {
        firstView = textView;
        activity = baseActivity;
        secondView = textView2;
        thirdView = textView3;
        fourthView = textView4;
        fifthView = textView5;
        this.sixthView = textView6;
        this.actionHandler = actionHandler;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Arguments go in constructor order, with the clicked view last.
        DialogHelper.bindKeyCountItems(firstView, activity, secondView, thirdView, fourthView, fifthView, sixthView, actionHandler, view);
    }
}
