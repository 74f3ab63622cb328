/*
 * ViewPager2 adapter over a fixed list of fragments: the page count is the list size, and each
 * page position returns the fragment at that index.
 */
package app.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 *
 * desc: 基于Fragment列表的FragmentStateAdapter
 */
class FragmentListAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    mDataList: List<Fragment>
) : FragmentStateAdapter(fragmentManager, lifecycle) {
    private val fragments: List<Fragment> = mDataList

    override fun createFragment(position: Int): Fragment {
        // Returns the stored instance itself, not a new fragment.
        return fragments[position]
    }

    override fun getItemCount(): Int {
        return fragments.size
    }
}
