// Stand-in for the Groupie library (com.xwray.groupie; not served by any registry): a small working replacement.
// One row: its layout is inflated by the adapter and bound by bind().
package com.xwray.groupie;

import android.view.View;

public abstract class Item<VH extends GroupieViewHolder> implements Group {
    public abstract int getLayout();

    public abstract void bind(VH viewHolder, int position);

    @SuppressWarnings("unchecked")
    public VH createViewHolder(View itemView) {
        return (VH) new GroupieViewHolder(itemView);
    }

    /** ItemTouchHelper swipe directions of this row; none unless overridden. */
    public int getSwipeDirs() {
        return 0;
    }

    /** ItemTouchHelper drag directions of this row; none unless overridden. */
    public int getDragDirs() {
        return 0;
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public Item getItem(int position) {
        if (position != 0) {
            throw new IndexOutOfBoundsException("Item has one position, asked for " + position);
        }
        return this;
    }

    // An item is always one row, so it has nothing to report.
    @Override
    public void registerGroupDataObserver(GroupDataObserver observer) {
    }

    @Override
    public void unregisterGroupDataObserver(GroupDataObserver observer) {
    }
}
