// Stand-in for the Groupie library (com.xwray.groupie; not served by any registry): a small working replacement.
// Tells the owner of a group (its adapter or parent group) about items added to it.
package com.xwray.groupie;

public interface GroupDataObserver {
    void onItemRangeInserted(Group group, int positionStart, int itemCount);
}
