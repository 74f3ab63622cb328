package groupie.ui;

import android.view.View;

import com.xwray.groupie.Item;

import f.e0_2;

/**
 * Unlike OnItemClickListener, this callback returns a boolean result to its caller.
 */
public interface OnItemLongClickListener {
    /**
     * Callback when an {@link Item} is long-clicked.
     *
     * @param item The clicked Item
     * @param view The View that was clicked
     */
    boolean onItemLongClick(@e0_2 Item item, @e0_2 View view);
}
