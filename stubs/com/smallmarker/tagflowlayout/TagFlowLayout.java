// Stand-in for the TagFlowLayout library (com.smallmarker.tagflowlayout; not served by any registry): a small
// working replacement, written from the project's callers. Lays the adapter's tag views out left to right in
// wrapping rows. Once a tag click listener is set, tapping a tag checks or unchecks it (at most maxChecked tags,
// read from an integer layout attribute named "maxChecked"; no limit without it) before the listener is called.
package com.smallmarker.tagflowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class TagFlowLayout extends ViewGroup {
    public interface OnTagClickListener {
        void onTagClick(View view, int position, TagFlowLayout parent);
    }

    private final int spacing;
    private final TreeSet<Integer> checked = new TreeSet<>();
    private int maxChecked = -1;
    private TagFlowAdapter<?> adapter;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        this(context, null);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = Math.round(4 * getResources().getDisplayMetrics().density);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("maxChecked".equals(attrs.getAttributeName(i))) {
                maxChecked = attrs.getAttributeIntValue(i, -1);
            }
        }
    }

    public TagFlowAdapter<?> getAdapter() {
        return adapter;
    }

    public void setAdapter(TagFlowAdapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.layout = null;
        }
        this.adapter = adapter;
        checked.clear();
        if (adapter != null) {
            adapter.layout = this;
        }
        changeAdapter();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        onTagClickListener = listener;
        for (int i = 0; i < getChildCount(); i++) {
            bindClick(getChildAt(i), i);
        }
    }

    /** Positions of the checked tags, in ascending order. */
    public List<Integer> getCheckedTagOrders() {
        return new ArrayList<>(checked);
    }

    /** True when no further tag may be checked. */
    public boolean isMaxChecked() {
        return maxChecked >= 0 && checked.size() >= maxChecked;
    }

    void changeAdapter() {
        removeAllViews();
        int count = adapter == null ? 0 : adapter.getItemCount();
        checked.removeIf(position -> position >= count);
        for (int position = 0; position < count; position++) {
            View tag = adapter.createView(this, position);
            addView(tag);
            showChecked(tag, checked.contains(position));
            bindClick(tag, position);
        }
    }

    private void bindClick(View tag, int position) {
        if (onTagClickListener == null) {
            tag.setOnClickListener(null);
            tag.setClickable(false);
            return;
        }
        tag.setOnClickListener(v -> {
            if (checked.contains(position)) {
                checked.remove(position);
                showChecked(v, false);
            } else if (!isMaxChecked()) {
                checked.add(position);
                showChecked(v, true);
            }
            onTagClickListener.onTagClick(v, position, this);
        });
    }

    private static void showChecked(View tag, boolean isChecked) {
        tag.setSelected(isChecked);
        if (tag instanceof Checkable) {
            ((Checkable) tag).setChecked(isChecked);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int widest = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lineWidth > 0 && lineWidth + spacing + childWidth > maxLineWidth) {
                widest = Math.max(widest, lineWidth);
                height += lineHeight + spacing;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += (lineWidth > 0 ? spacing : 0) + childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        widest = Math.max(widest, lineWidth);
        height += lineHeight;
        setMeasuredDimension(
                resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            x += childWidth + spacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
