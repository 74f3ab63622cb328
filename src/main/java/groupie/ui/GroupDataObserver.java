package groupie.ui;

import androidx.annotation.NonNull;

/**
 * Each callback except onInvalidated receives the container that changed, so one observer can
 * watch several containers and tell them apart.
 */
public interface GroupDataObserver {
    /**
     * This method is called when the entire data set has changed.
     */
    void onChanged(@NonNull ItemContainer group);

    /**
     * This method is called when an item in a data set has changed.
     */
    void onItemChanged(@NonNull ItemContainer group, int position, int count);

    /**
     * This method is called when an item is inserted.
     */
    void onItemInserted(@NonNull ItemContainer group, int position);

    /**
     * This method is called when an item is removed.
     */
    void onItemRemoved(@NonNull ItemContainer group, int position);

    /**
     * This method is called when an item has been moved.
     */
    void onItemMoved(@NonNull ItemContainer group, int fromPosition, int toPosition);

    /**
     * This method is called when the binding of a range of items in a data set has changed.
     */
    void onItemRangeUpdated(@NonNull ItemContainer group, int positionStart, int itemCount);

    /**
     * This is the only callback with no container argument, so the implementation cannot tell
     * which container sent it.
     */
    void onInvalidated();

    /**
     * This method is called when the binding of a range of items in a data set has
     * changed.
     */
    void onItemRangeChanged(@NonNull ItemContainer group, int positionStart, int itemCount, Object payload);

    /**
     * This method is called when a payload of a range of items in a data set has
     * changed.
     * */
    void onPayloadChanged(@NonNull ItemContainer group, int position, Object payload);

    /**
     * This method is called when new items have been inserted.
     */
    void onItemRangeInserted(@NonNull ItemContainer group, int position);

    /**
     * This method is called when items have changed.
     */
    void onItemRangeChanged(@NonNull ItemContainer group, int positionStart, int itemCount);
}
