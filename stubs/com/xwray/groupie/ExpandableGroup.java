// Stand-in for the Groupie library (com.xwray.groupie; not served by any registry): a small working replacement.
// A header group followed by child groups. No caller collapses a group (the headers it is given are not
// expandable items), so this stand-in always shows the children.
package com.xwray.groupie;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one observer, which each registration replaces, where Groupie's groups keep a list of
 * them; and it has no collapsed state, so counts and positions always include the children, where
 * Groupie's group starts collapsed.
 */
public class ExpandableGroup implements Group, GroupDataObserver {
    private final Group parent;
    private final List<Group> children = new ArrayList<>();
    private GroupDataObserver observer;

    public ExpandableGroup(Group expandableItem) {
        parent = expandableItem;
    }

    public void add(Group group) {
        int start = getItemCount();
        group.registerGroupDataObserver(this);
        children.add(group);
        if (observer != null) {
            observer.onItemRangeInserted(this, start, group.getItemCount());
        }
    }

    @Override
    public int getItemCount() {
        int count = parent.getItemCount();
        for (Group child : children) {
            count += child.getItemCount();
        }
        return count;
    }

    @Override
    public Item getItem(int position) {
        if (position < parent.getItemCount()) {
            return parent.getItem(position);
        }
        position -= parent.getItemCount();
        for (Group child : children) {
            if (position < child.getItemCount()) {
                return child.getItem(position);
            }
            position -= child.getItemCount();
        }
        throw new IndexOutOfBoundsException("No item at " + position + " past the end of the group");
    }

    @Override
    public void registerGroupDataObserver(GroupDataObserver observer) {
        this.observer = observer;
    }

    @Override
    public void unregisterGroupDataObserver(GroupDataObserver observer) {
        if (this.observer == observer) {
            this.observer = null;
        }
    }

    @Override
    public void onItemRangeInserted(Group group, int positionStart, int itemCount) {
        if (observer == null) {
            return;
        }
        int offset = parent.getItemCount();
        for (Group child : children) {
            if (child == group) {
                break;
            }
            offset += child.getItemCount();
        }
        observer.onItemRangeInserted(this, offset + positionStart, itemCount);
    }
}
