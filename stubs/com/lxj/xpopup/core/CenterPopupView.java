// Stand-in for the XPopup library (com.lxj.xpopup; not served by any registry): a small working replacement.
// A popup centred on the screen.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

public class CenterPopupView extends BasePopupView {
    /** The inflated getImplLayoutId() layout (the same view as popupImplView). */
    protected View contentView;

    public CenterPopupView(Context context) {
        super(context);
    }

    @Override
    int implGravity() {
        return Gravity.CENTER;
    }

    @Override
    void onImplViewAdded(View implView) {
        contentView = implView;
    }
}
