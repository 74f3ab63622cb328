package app.support;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.stone.destiny.activity.BaseActivity;
import com.stone.destiny.utils.DialogHelper;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Ties one title view, input and button to a handler. The activity stays referenced while the
 * listener is attached.
 */
public final class TextInputClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final TextView titleView;
    public final EditText inputView;
    public final View buttonView;
    public final ObjectRef actionHandler;

    public TextInputClickListener(BaseActivity baseActivity, TextView textView, EditText editText, View view, ObjectRef actionHandler) {
        activity = baseActivity;
        titleView = textView;
        inputView = editText;
        buttonView = view;
        this.actionHandler = actionHandler;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Forwards in constructor order, with the clicked view last.
        DialogHelper.bindTextInput(activity, titleView, inputView, buttonView, actionHandler, view);
    }
}
