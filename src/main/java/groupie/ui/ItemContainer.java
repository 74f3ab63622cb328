package groupie.ui;

import com.xwray.groupie.Item;

import f.e0_2;

/**
 * An interface which represents something that contains a list of {@link Item}s.
 */
public interface ItemContainer {
    /**
     * Pairs with unregisterObserver, which removes an observer added here.
     */
    void registerObserver(@e0_2 GroupDataObserver observer);

    void unregisterObserver(@e0_2 GroupDataObserver observer);

    @e0_2
    Item getItem(int position);

    int indexOf(@e0_2 Item item);

    int getItemCount();
}
