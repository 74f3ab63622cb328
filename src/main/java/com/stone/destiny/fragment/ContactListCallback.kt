/*
 * Handles one built page of contact messages. It queues a clear for a fresh load, queues the page
 * and wakes the handler thread. It then sets the adapter's load state, or shows the empty-state
 * views when nothing came back.
 */
package com.stone.destiny.fragment

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.stone.destiny.adapter.ContactAdapter
import com.stone.destiny.network.ContactMessage
import tang.hlcc.chuchu.R

// 处理联系人列表回调
internal class ContactListCallback(
    private val contact: RecentContact?,
    private val index: Int,
    private val fragment: MessageFragment,
    private val recentContacts: List<RecentContact>
) : (List<ContactMessage>) -> Unit {
    override fun invoke(contacts: List<ContactMessage>) {
        // No anchor contact together with index 0 counts as a fresh load, so CLEAR_NORMAL is
        // queued ahead of any GET_NORMAL.
        if (contact == null && index == 0) {
            fragment.actionQueue.add(Triple(MessageFragment.QueueAction.CLEAR_NORMAL, ArrayList(), ArrayList()))
        }
        if (contacts.isNotEmpty()) {
            fragment.actionQueue.add(Triple(MessageFragment.QueueAction.GET_NORMAL, contacts, ArrayList()))
            // notifyAll needs the monitor of the same object, so it runs inside synchronized on
            // the handler thread, waking anything waiting on it once the queue has grown.
            fragment.handlerThread?.let { th -> synchronized(th) { (th as java.lang.Object).notifyAll() } }
            // For example, 7 recent contacts with pageSize 20 sets NULL, and 20 or more sets
            // FINISH.
            fragment.contactAdapter.setLoadState(
                if (recentContacts.size < fragment.pageSize.toInt()) ContactAdapter.LoadState.NULL else ContactAdapter.LoadState.FINISH
            )
        } else {
            fragment.contactAdapter.setLoadState(ContactAdapter.LoadState.NULL)
            // The placeholder only appears when there is no anchor contact; it turns off online
            // status and fills the icon and text.
            if (contact == null) {
                fragment.contactAdapter.setShowOnlineStatus(false)
                fragment.requireView().findViewById<LinearLayout>(R.id.lakerd).visibility = View.VISIBLE
                fragment.requireView().findViewById<ImageView>(R.id.ema).setImageResource(R.mipmap.icon_message_nothing)
                fragment.requireView().findViewById<TextView>(R.id.gesrr).text = "暂未收到任何消息"
            }
        }
    }
}
