package groupie.ui;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import androidx.annotation.NonNull;

/**
 * Takes the drag and swipe directions from each view holder instead of fixed flags.
 */
public abstract class SwipeDragCallback extends ItemTouchHelper.SimpleCallback {
    public SwipeDragCallback() {
        // The fixed flags are zero because both overrides below read the flags from each view
        // holder instead.
        super(0, 0);
    }

    @Override
    public int getSwipeDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // This cast assumes every holder is a GroupieViewHolder. Any other holder type throws ClassCastException
        // here and in getDragDirs.
        com.xwray.groupie.GroupieViewHolder groupieViewHolder = (com.xwray.groupie.GroupieViewHolder) viewHolder;
        return groupieViewHolder.getSwipeDirs();
    }

    @Override
    public int getDragDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        com.xwray.groupie.GroupieViewHolder groupieViewHolder = (com.xwray.groupie.GroupieViewHolder) viewHolder;
        return groupieViewHolder.getDragDirs();
    }
}
