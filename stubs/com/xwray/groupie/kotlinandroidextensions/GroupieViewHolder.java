// Stand-in for Groupie's kotlin-android-extensions module (com.xwray.groupie.kotlinandroidextensions; not served by
// any registry): a small working replacement.
package com.xwray.groupie.kotlinandroidextensions;

import android.view.View;

public class GroupieViewHolder extends com.xwray.groupie.GroupieViewHolder {
    public GroupieViewHolder(View rootView) {
        super(rootView);
    }
}
