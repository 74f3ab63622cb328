package groupie.ui;

import android.view.View;

import com.xwray.groupie.Item;

import f.e0_2;

/**
 * Unlike OnItemLongClickListener, this callback returns nothing to its caller.
 */
public interface OnItemClickListener {
    /**
     * Callback when an {@link Item} is clicked.
     *
     * @param item The clicked Item
     * @param view The view that was clicked
     */
    void onItemClick(@e0_2 Item item, @e0_2 View view);
}
