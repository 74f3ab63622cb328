/*
 * Holds an icon view, an activity, a dialog, two strings and a Kotlin no-argument function. On
 * click it forwards them, with the clicked view, to DialogHelper.onAgreementPayClick.
 */
package app.support;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.stone.destiny.activity.BaseActivity;
import com.stone.destiny.utils.DialogHelper;

import kotlin.jvm.functions.Function0;

public final class ImageClickListener implements View.OnClickListener {
    public final ImageView iconView;
    public final BaseActivity activity;
    public final AlertDialog dialog;
    public final String title;
    public final String message;
    /**
     * A Kotlin Function0 that is never invoked here; it is only passed on, so whether and when it
     * runs depends on the helper.
     */
    public final Function0 callback;

    public ImageClickListener(ImageView imageView, BaseActivity baseActivity, AlertDialog alertDialog, String str, String str2, Function0 actionCallback) {
        iconView = imageView;
        activity = baseActivity;
        this.dialog = alertDialog;
        this.title = str;
        this.message = str2;
        this.callback = actionCallback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        DialogHelper.INSTANCE.onAgreementPayClick(iconView, activity, dialog, title, message, callback, view);
    }
}
