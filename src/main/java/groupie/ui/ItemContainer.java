package groupie.ui;

import androidx.annotation.NonNull;
import com.xwray.groupie.Item;


/**
 * An interface which represents something that contains a list of {@link Item}s.
 */
public interface ItemContainer {
    /**
     * Pairs with unregisterObserver, which removes an observer added here.
     */
    void registerObserver(@NonNull GroupDataObserver observer);

    void unregisterObserver(@NonNull GroupDataObserver observer);

    @NonNull
    Item getItem(int position);

    int indexOf(@NonNull Item item);

    int getItemCount();
}
