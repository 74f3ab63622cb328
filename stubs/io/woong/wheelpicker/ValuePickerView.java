// Stand-in for the WheelPicker library (io.woong.wheelpicker; not served by any registry): a small working
// replacement, written from the project's callers. A vertical wheel of adapter rows: drag or fling it, it settles
// on the row nearest the centre and reports that row's index as the selected value.
package io.woong.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class ValuePickerView extends ViewGroup {
    public interface OnValueSelectedListener {
        void onValueSelected(ValuePickerView picker, int value);
    }

    private static final int VISIBLE_ROWS = 5;

    private final List<View> rows = new ArrayList<>();
    private final List<Integer> boundPositions = new ArrayList<>();
    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private ValuePickerAdapter<?, ?> adapter;
    private OnValueSelectedListener onValueSelectedListener;
    private boolean cyclic;
    private int selectedIndex;
    /** Scroll position in pixels: row i is centred at i * rowHeight. */
    private int scrollPosition;
    private int rowHeight;
    private VelocityTracker velocityTracker;
    private float lastY;
    private float downY;
    private boolean dragging;

    public ValuePickerView(Context context) {
        this(context, null);
    }

    public ValuePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(ValuePickerAdapter<?, ?> adapter) {
        this.adapter = adapter;
        adapter.attach(this);
        removeAllViews();
        rows.clear();
        boundPositions.clear();
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        onDataChanged();
    }

    public void setOnValueSelectedListener(OnValueSelectedListener listener) {
        onValueSelectedListener = listener;
    }

    /** Moves the wheel to a row without telling the listener. */
    public void setSelectedIndex(int index) {
        scroller.forceFinished(true);
        selectedIndex = index;
        scrollPosition = index * rowHeight;
        onDataChanged();
    }

    void onDataChanged() {
        int count = itemCount();
        if (count > 0 && !cyclic) {
            selectedIndex = Math.max(0, Math.min(selectedIndex, count - 1));
            scrollPosition = selectedIndex * rowHeight;
        }
        for (int i = 0; i < boundPositions.size(); i++) {
            boundPositions.set(i, null);
        }
        layoutRows();
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adapter != null && rows.isEmpty()) {
            for (int i = 0; i < VISIBLE_ROWS + 2; i++) {
                View row = adapter.createView(this);
                rows.add(row);
                boundPositions.add(null);
                addView(row);
            }
        }
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int rowWidthSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width),
                MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY);
        int measuredRowHeight = 0;
        for (View row : rows) {
            row.measure(rowWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            measuredRowHeight = Math.max(measuredRowHeight, row.getMeasuredHeight());
        }
        if (measuredRowHeight == 0) {
            measuredRowHeight = Math.round(40 * getResources().getDisplayMetrics().density);
        }
        if (measuredRowHeight != rowHeight) {
            rowHeight = measuredRowHeight;
            scrollPosition = selectedIndex * rowHeight;
        }
        for (View row : rows) {
            row.measure(rowWidthSpec, MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
        }
        int widest = 0;
        for (View row : rows) {
            widest = Math.max(widest, row.getMeasuredWidth());
        }
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(VISIBLE_ROWS * rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutRows();
    }

    /** Places the rows around the centre line for the current scroll position and binds the ones that moved. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void layoutRows() {
        if (rows.isEmpty() || rowHeight == 0) {
            return;
        }
        int count = itemCount();
        int centre = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        int first = Math.floorDiv(scrollPosition, rowHeight) - (VISIBLE_ROWS / 2 + 1);
        for (int i = 0; i < rows.size(); i++) {
            View row = rows.get(i);
            int unwrapped = first + i;
            int position = cyclic && count > 0 ? Math.floorMod(unwrapped, count) : unwrapped;
            if (position < 0 || position >= count) {
                row.setVisibility(INVISIBLE);
                continue;
            }
            row.setVisibility(VISIBLE);
            Integer bound = boundPositions.get(i);
            if (bound == null || bound != position) {
                ((ValuePickerAdapter) adapter).bindView(row, position);
                boundPositions.set(i, position);
                row.measure(MeasureSpec.makeMeasureSpec(row.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
            }
            int top = centre - rowHeight / 2 + unwrapped * rowHeight - scrollPosition;
            row.layout(getPaddingLeft(), top, getPaddingLeft() + row.getMeasuredWidth(), top + rowHeight);
            float distance = Math.abs(top + rowHeight / 2f - centre) / (rowHeight * (VISIBLE_ROWS / 2f + 0.5f));
            row.setAlpha(Math.max(0.2f, 1f - distance));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
            lastY = downY;
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getY() - downY) > touchSlop) {
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemCount() == 0 || rowHeight == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo(scrollPosition + Math.round(lastY - event.getY()));
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    int min = cyclic ? Integer.MIN_VALUE / 2 : 0;
                    int max = cyclic ? Integer.MAX_VALUE / 2 : (itemCount() - 1) * rowHeight;
                    scroller.fling(0, scrollPosition, 0, -velocity, 0, 0, min, max);
                    postInvalidateOnAnimation();
                } else {
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrY());
            if (scroller.isFinished()) {
                settle();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private void scrollTo(int position) {
        if (!cyclic) {
            position = Math.max(0, Math.min(position, (itemCount() - 1) * rowHeight));
        }
        scrollPosition = position;
        layoutRows();
    }

    private int nearestRow() {
        return rowHeight == 0 ? 0 : Math.round(scrollPosition / (float) rowHeight);
    }

    /** Snaps to the nearest row and reports it when the selection changed. */
    private void settle() {
        int row = nearestRow();
        int target = row * rowHeight;
        if (target != scrollPosition) {
            scroller.startScroll(0, scrollPosition, 0, target - scrollPosition);
            postInvalidateOnAnimation();
            return;
        }
        int index = cyclic ? Math.floorMod(row, itemCount()) : row;
        boolean changed = index != selectedIndex;
        selectedIndex = index;
        scrollPosition = index * rowHeight;
        layoutRows();
        if (changed && onValueSelectedListener != null) {
            onValueSelectedListener.onValueSelected(this, index);
        }
    }
}
