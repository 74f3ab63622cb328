// Stand-in for the WeSwipe library (cn.we.swipe.helper; not served by any registry): a small working replacement,
// written from the project's callers.
package cn.we.swipe.helper;

import android.view.View;

public final class WeSwipeHelper {
    private WeSwipeHelper() {
    }

    /** Implemented by view holders whose row can be swiped open. */
    public interface SwipeLayoutTypeCallBack {
        /** The view that slides left to uncover the row's menu. */
        View needSwipeLayout();

        /** The part of the row that stays visible when it is open; tapping it closes the row. */
        View onScreenView();

        /** How far the row opens, in pixels; 0 for a row that does not swipe. */
        float getSwipeWidth();
    }
}
