// Stand-in for the NineGridView library (me.simple.view; not served by any registry): a small working replacement,
// written from the project's callers. Lays out up to nine adapter views in a grid of square cells, three a row.
package me.simple.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * setAdapter clears the children, then creates, adds and binds at most nine item views; onMeasure
 * makes each one a square cell, and onLayout puts child i at column i % 3, row i / 3. At an exact
 * 300 px width with no padding and density 1, each cell is (300 - 2 × 4) / 3 = 97 px.
 */
public class NineGridView extends ViewGroup {
    private static final int COLUMNS = 3;
    private static final int MAX_ITEMS = 9;

    private final int spacing;
    private Adapter adapter;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Math.round(4 * getResources().getDisplayMetrics().density);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        removeAllViews();
        if (adapter != null) {
            int count = Math.min(adapter.getItemCount(), MAX_ITEMS);
            for (int position = 0; position < count; position++) {
                int viewType = adapter.getItemViewType(position);
                View item = adapter.onCreateItemView(this, viewType);
                addView(item);
                adapter.onBindItemView(item, viewType, position);
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int cell = cellSize(widthMeasureSpec);
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        int rows = (count + COLUMNS - 1) / COLUMNS;
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getPaddingLeft() + getPaddingRight() + COLUMNS * cell + (COLUMNS - 1) * spacing
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * spacing;
        setMeasuredDimension(width, resolveSize(getPaddingTop() + getPaddingBottom() + height, heightMeasureSpec));
    }

    private int cellSize(int widthMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            return Math.round(90 * getResources().getDisplayMetrics().density);
        }
        int content = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        return Math.max(0, (content - (COLUMNS - 1) * spacing) / COLUMNS);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cell = child.getMeasuredWidth();
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + spacing);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + spacing);
            child.layout(left, top, left + cell, top + cell);
        }
    }

    /** Creates and binds the grid's item views. */
    public abstract static class Adapter {
        public abstract View onCreateItemView(ViewGroup parent, int viewType);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public abstract void onBindItemView(View item, int viewType, int position);
    }
}
