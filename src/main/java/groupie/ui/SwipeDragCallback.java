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
        // This cast assumes every holder is a g_2. Any other holder type throws ClassCastException
        // here and in getDragDirs.
        com.xwray.groupie.g_2 groupieViewHolder = (com.xwray.groupie.g_2) viewHolder;
        return groupieViewHolder.h();
    }

    @Override
    public int getDragDirs(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        com.xwray.groupie.g_2 groupieViewHolder = (com.xwray.groupie.g_2) viewHolder;
        return groupieViewHolder.l();
    }
}
