package app.touch;

import android.graphics.PointF;
import android.view.View;

import com.scwang.smart.refresh.layout.listener.ScrollBoundaryDecider;
import com.scwang.smart.refresh.layout.util.SmartUtil;

public class TouchGuard implements ScrollBoundaryDecider {

    public boolean enabled = true;

    public PointF point;

    public ScrollBoundaryDecider delegate;

    // A set delegate decides; otherwise the view is checked at the last touch point.
    @Override
    public boolean canRefresh(View child) {
        if (delegate != null) {
            return delegate.canRefresh(child);
        } else {
            return SmartUtil.canRefresh(child, point);
        }
    }

    /**
     * Same precedence as canRefresh: a delegate decides alone and enabled is ignored; otherwise point and
     * enabled are both passed on.
     */
    @Override
    public boolean canLoadMore(View child) {
        if (delegate != null) {
            return delegate.canLoadMore(child);
        } else {
            return SmartUtil.canLoadMore(child, point, enabled);
        }
    }
}
