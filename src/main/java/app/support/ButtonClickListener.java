package app.support;

import android.view.View;
import android.widget.Button;

import com.stone.destiny.activity.BaseActivity;
import com.stone.destiny.utils.DialogHelper;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Keeps two separate handlers and the button, all fixed at construction. The activity stays
 * referenced while attached.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final String title;
    public final String message;
    public final String label;
    public final ObjectRef positiveHandler;
    public final ObjectRef negativeHandler;
    public final Button button;

    public ButtonClickListener(BaseActivity baseActivity, String str, String str2, String str3, ObjectRef actionHandler, ObjectRef actionHandler2, Button button) {
        activity = baseActivity;
        title = str;
        message = str2;
        this.label = str3;
        this.positiveHandler = actionHandler;
        this.negativeHandler = actionHandler2;
        this.button = button;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Arguments keep constructor order: the positive handler comes before the negative one,
        // and the view comes last.
        DialogHelper.onSubmitVerifyClicked(activity, title, message, label, positiveHandler, negativeHandler, button, view);
    }
}
