/*
 * Stores an activity, three strings, an int, a one-argument and a three-argument Kotlin function,
 * and two TextViews. It forwards them unchanged, with the clicked view, to
 * DialogHelper.onSetWechatClick. All fields are final and set once, so every click on one instance
 * sends the same references and differs only in the view.
 */
package app.support;

import android.view.View;
import android.widget.TextView;

import com.stone.destiny.activity.BaseActivity;
import com.stone.destiny.utils.DialogHelper;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function1;

public final class ItemClickListener implements View.OnClickListener {
    public final BaseActivity activity;
    public final String name;
    public final String phone;
    public final String address;
    /**
     * A primitive copied at construction; later changes to the caller's variable are not seen
     * here.
     */
    public final int type;
    public final Function1 item;
    public final TextView firstView;
    public final TextView secondView;
    public final Function3 dialogInfo;

    public ItemClickListener(BaseActivity baseActivity, String str, String str2, String str3, int i, Function1 function1, TextView textView, TextView textView2, Function3 dialogInfo) {
        activity = baseActivity;
        name = str;
        phone = str2;
        address = str3;
        this.type = i;
        item = function1;
        firstView = textView;
        secondView = textView2;
        this.dialogInfo = dialogInfo;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DialogHelper.INSTANCE.onSetWechatClick(activity, name, phone, address, type, item, firstView, secondView, dialogInfo, view);
    }
}
