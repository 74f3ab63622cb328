/*
 * Empty implementation of SmartRefreshLayout's OnMultiListener. Each refresh, load-more, header,
 * footer and state callback has an empty body, so registering an instance on its own changes
 * nothing.
 */
package app.touch;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshFooter;

import com.scwang.smart.refresh.layout.listener.OnMultiListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

// No-op listener; subclasses override only the callbacks they need.
public class EmptyDragCallback implements OnMultiListener {

    /**
     * No call is made on layout here, so finishing the refresh must come from a subclass or from
     * other code.
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout layout) {

    }

    /**
     * Likewise, load-more is neither started nor finished here.
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout layout) {

    }

    /**
     * Header and footer drag progress is dropped here; a subclass that tracks percent or offset
     * must override onHeaderMoving or onFooterMoving itself.
     */
    @Override
    public void onHeaderMoving(RefreshHeader layout, boolean isDragging, float percent,
                  int offset, int headerHeight, int maxDragHeight) {

    }

    @Override
    public void onFooterMoving(RefreshFooter layout, boolean isDragging, float percent,
                  int offset, int footerHeight, int maxDragHeight) {

    }

    /**
     * The release, finish and animation-start events for header and footer carry heights, and all
     * of them are discarded here.
     */
    @Override
    public void onHeaderReleased(RefreshHeader layout, int headerHeight, int extendHeight) {

    }

    @Override
    public void onHeaderFinish(RefreshHeader layout, boolean b) {

    }

    @Override
    public void onHeaderStartAnimator(RefreshHeader layout, int headerHeight, int extendHeight) {

    }

    @Override
    public void onFooterReleased(RefreshFooter layout, int footerHeight, int extendHeight) {

    }

    @Override
    public void onFooterFinish(RefreshFooter layout, boolean b) {

    }

    @Override
    public void onFooterStartAnimator(RefreshFooter layout, int footerHeight, int extendHeight) {

    }

    /**
     * Moves from oldState to newState are not recorded, so a subclass that needs the current state
     * must track it by overriding this method.
     */
    @Override
    public void onStateChanged(@NonNull RefreshLayout layout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {

    }
}
