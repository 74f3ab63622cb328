/*
 * Supplies ViewPager2 with one AudienceLiveFragment per RoomInfo in a list that the adapter owns
 * and changes through setRooms, addRooms and removeRoom. Fragments are built lazily by position,
 * and getFragment finds an already created one through the activity's FragmentManager.
 */
package com.brideno.live.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.brideno.live.mvp.bean.RoomInfo
import com.brideno.live.ui.fragment.AudienceLiveFragment

/**
 * RoomPagerAdapter 是一个用于 ViewPager2 的适配器，专门用于展示直播间列表
 *
 * @param activity Activity 用于获取 FragmentManager 来创建和管理 Fragment
 */
class RoomPagerAdapter(
    private val rooms:MutableList<RoomInfo> = mutableListOf(),val activity: FragmentActivity
) : FragmentStateAdapter(activity) {
    /**
     * Answering false for every id tells FragmentStateAdapter that no earlier item id is still
     * present, so its cleanup may drop kept fragments and their state.
     */
    override fun containsItem(itemId: Long): Boolean {
        return false
    }
    fun setRooms(newRoomItems:MutableList<RoomInfo>){
        rooms.clear()
        rooms += newRoomItems
        notifyDataSetChanged()
    }
    fun addRooms(newRoomItems: MutableList<RoomInfo>){
        if (newRoomItems.isEmpty()) return
        // Example: with 5 rooms, adding 3 reports an insert starting at 5 with count 3, which
        // covers positions 5 to 7.
        val startIndex = rooms.size
        rooms += newRoomItems
        notifyItemRangeInserted(startIndex,newRoomItems.size)
    }
    override fun createFragment(position: Int): Fragment {
        return AudienceLiveFragment.newInstance(rooms[position], position)
    }
    fun getFragment(position: Int): AudienceLiveFragment? {
        val fragmentManager = activity.supportFragmentManager
        // FragmentStateAdapter tags fragments "f" plus the item id, which equals the position
        // because getItemId is not overridden. The result is null if that page was never created
        // or is of another type.
        val tag = "f$position"
        val fragment = fragmentManager.findFragmentByTag(tag) as? AudienceLiveFragment
        return fragment
    }

    override fun getItemCount(): Int = rooms.size

    fun removeRoom(roomId: String) {
        // Only the first room with a matching channelId is removed, and an unknown id changes
        // nothing.
        val index = rooms.indexOfFirst { it.channelId == roomId }
        if (index < 0) return
        rooms.removeAt(index)
    }
}
