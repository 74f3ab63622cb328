// Stand-in for the Groupie library (com.xwray.groupie; not served by any registry): a small working replacement.
package com.xwray.groupie;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GroupieViewHolder extends RecyclerView.ViewHolder {
    Item<?> item;

    public GroupieViewHolder(View rootView) {
        super(rootView);
    }

    public int getSwipeDirs() {
        return item.getSwipeDirs();
    }

    public int getDragDirs() {
        return item.getDragDirs();
    }
}
