package app.support;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.c_2;

import com.stone.destiny.activity.BaseActivity;
import com.stone.destiny.utils.DialogHelper;

import di.ActionCallback;

/**
 * Holds the image view, activity, dialog, two strings and callback, all fixed for this listener's
 * lifetime.
 */
public final class ImageClickListener implements View.OnClickListener {
    public final ImageView iconView;
    public final BaseActivity activity;
    public final c_2 dialog;
    public final String title;
    public final String message;
    public final ActionCallback callback;

    public ImageClickListener(ImageView imageView, BaseActivity baseActivity, c_2 alertDialog, String str, String str2, ActionCallback actionCallback) {
        iconView = imageView;
        activity = baseActivity;
        this.dialog = alertDialog;
        this.title = str;
        this.message = str2;
        this.callback = actionCallback;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Arguments follow constructor order, with the clicked view appended.
        DialogHelper.bindImageAction(iconView, activity, dialog, title, message, callback, view);
    }
}
