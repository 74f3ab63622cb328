/*
 * Dialog fragment that builds an AppCompatDialog with the fragment's theme. When the dialog is an
 * AppCompatDialog, the fragment applies dialog styles through AppCompat's window feature request
 * instead of the base class.
 */
package app.callbacks;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.RestrictTo;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.DialogFragment;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class AppDialogFragment extends DialogFragment {

    public AppDialogFragment(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }

    public AppDialogFragment() {
        super();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AppCompatDialog(getContext(), getTheme());
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
    @Override
    public void setupDialog(@NonNull Dialog dialog, int style) {
        // Any other Dialog type gets the base class handling, for example one from a subclass that
        // overrides onCreateDialog.
        if (dialog instanceof AppCompatDialog) {
            AppCompatDialog appCompatDialog = (AppCompatDialog) dialog;
            switch (style) {
                // NO_INPUT makes the window neither focusable nor touchable, then falls through so
                // it also loses its title. Other styles, such as STYLE_NORMAL, change nothing
                // here.
                case STYLE_NO_INPUT: {
                    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    //$FALL-THROUGH$
                }
                case STYLE_NO_FRAME:
                case STYLE_NO_TITLE:
                    appCompatDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
            }
        } else {
            super.setupDialog(dialog, style);
        }
    }
}
