/*
 * Runs when the dialog is shown rather than on a click. It keeps the gift callback, the dialog,
 * its container, title, divider and tab views, and hands them with the shown DialogInterface to
 * DialogHelper.showGiftPanelWhenReady. The helper therefore runs only after the dialog window is
 * up, never at construction.
 */
package app.support;

import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.tabs.TabLayout;
import com.stone.destiny.utils.DialogHelper;

import gift.GiftCallback;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final GiftCallback dialogManager;
    public final AlertDialog dialog;
    public final RelativeLayout container;
    public final TextView titleView;
    public final View divider;
    public final TabLayout tabLayout;

    public DialogShowListener(GiftCallback giftCallback, AlertDialog alertDialog, RelativeLayout relativeLayout, TextView textView, View view, TabLayout tabLayout) {
        dialogManager = giftCallback;
        dialog = alertDialog;
        container = relativeLayout;
        titleView = textView;
        divider = view;
        this.tabLayout = tabLayout;
    }

    /**
     * Fires on every show of the dialog, so reopening the same dialog repeats the helper call.
     */
    @Override // android.content.DialogInterface.OnShowListener
    public final void onShow(DialogInterface dialogInterface) {
        DialogHelper.INSTANCE.showGiftPanelWhenReady(dialogManager, dialog, container, titleView, divider, tabLayout, dialogInterface);
    }
}
