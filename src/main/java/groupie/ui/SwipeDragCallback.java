package groupie.ui;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.n_2;

import f.e0_2;

/**
 * Takes the drag and swipe directions from each view holder instead of fixed flags.
 */
public abstract class SwipeDragCallback extends n_2.i_2 {
    public SwipeDragCallback() {
        // The fixed flags are zero because both overrides below read the flags from each view
        // holder instead.
        super(0, 0);
    }

    @Override
    public int a(@e0_2 RecyclerView recyclerView, @e0_2 RecyclerView.e0_2 viewHolder) {
        // This cast assumes every holder is a GroupieViewHolder. Any other holder type throws ClassCastException
        // here and in b.
        com.xwray.groupie.GroupieViewHolder groupieViewHolder = (com.xwray.groupie.GroupieViewHolder) viewHolder;
        return groupieViewHolder.getSwipeDirs();
    }

    @Override
    public int b(@e0_2 RecyclerView recyclerView, @e0_2 RecyclerView.e0_2 viewHolder) {
        com.xwray.groupie.GroupieViewHolder groupieViewHolder = (com.xwray.groupie.GroupieViewHolder) viewHolder;
        return groupieViewHolder.getDragDirs();
    }
}
