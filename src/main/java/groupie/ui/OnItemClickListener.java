package groupie.ui;

import android.view.View;

import androidx.annotation.NonNull;
import com.xwray.groupie.Item;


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
    void onItemClick(@NonNull Item item, @NonNull View view);
}
