package app.support;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.stone.destiny.activity.BaseActivity;
import com.stone.destiny.utils.DialogHelper;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Ref.ObjectRef;

/**
 * Every reference, including dialog and callback, is fixed at construction. Binding other views or
 * handlers needs a new listener.
 */
public final class InputSubmitClickListener implements View.OnClickListener {
    public final EditText inputView;
    public final BaseActivity activity;
    public final JsonObject jsonObject;
    public final String firstText;
    public final String secondText;
    public final String thirdText;
    public final ObjectRef firstHandler;
    public final ObjectRef secondHandler;
    public final AlertDialog dialog;
    public final Function0 callback;

    public InputSubmitClickListener(EditText editText, BaseActivity baseActivity, JsonObject jsonObject, String str, String str2, String str3, ObjectRef actionHandler, ObjectRef actionHandler2, AlertDialog alertDialog, Function0 actionCallback) {
        inputView = editText;
        activity = baseActivity;
        this.jsonObject = jsonObject;
        this.firstText = str;
        this.secondText = str2;
        this.thirdText = str3;
        this.firstHandler = actionHandler;
        this.secondHandler = actionHandler2;
        this.dialog = alertDialog;
        this.callback = actionCallback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Passes the captured values in constructor order, then the clicked view. The helper gets
        // the same dialog and callback on every click.
        DialogHelper.submitForm(inputView, activity, this.jsonObject, this.firstText, this.secondText, this.thirdText, this.firstHandler, this.secondHandler, this.dialog, this.callback, view);
    }
}
