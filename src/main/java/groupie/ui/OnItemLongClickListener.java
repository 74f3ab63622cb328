package groupie.ui;

import android.view.View;

import androidx.annotation.NonNull;
import com.xwray.groupie.Item;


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
    boolean onItemLongClick(@NonNull Item item, @NonNull View view);
}
