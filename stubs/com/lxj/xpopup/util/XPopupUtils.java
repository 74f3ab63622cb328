// Stand-in for the XPopup library (com.lxj.xpopup; not served by any registry): a small working replacement.
package com.lxj.xpopup.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class XPopupUtils {
    private XPopupUtils() {
    }

    /** Height of the whole screen in pixels, system bars included. */
    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager(context).getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    /** Width in pixels of the area the app can draw in. */
    public static int getAppWidth(Context context) {
        Point size = new Point();
        windowManager(context).getDefaultDisplay().getSize(size);
        return size.x;
    }

    private static WindowManager windowManager(Context context) {
        return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }
}
