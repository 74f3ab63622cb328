// Stand-in for the Groupie library (com.xwray.groupie; not served by any registry): a small working replacement,
// written from the project's callers. A group is a run of items shown one after another by a GroupAdapter.
package com.xwray.groupie;

public interface Group {
    int getItemCount();

    Item getItem(int position);

    void registerGroupDataObserver(GroupDataObserver observer);

    void unregisterGroupDataObserver(GroupDataObserver observer);
}
