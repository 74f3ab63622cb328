/*
 * Hosts a live room for the RoomInfo handed in by start under the "room_info" extra. onCreate
 * initializes CallManager after the base setup. onRestoreState puts a HostFragment built from that
 * RoomInfo into the binding's root view. cleanupMemory ends any active call before running the
 * base cleanup.
 */
package com.stone.destiny.activity.live.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import call.CallManager
import app.binding.FrameBinding as ActivityHostBinding
import app.binding.FrameBinding
import com.brideno.live.mvp.bean.RoomInfo
import host.LiveHostView
import com.brideno.live.ui.fragment.HostFragment as LiveRoomFragment
import app.view.binding.activityViewBinding

class HostActivity : EmptyBaseActivity(),LiveHostView {

    companion object {
        fun start(
            context: Context,
            roomInfo: RoomInfo
        ) {
            val intent = Intent(context, HostActivity::class.java).apply {
                putExtra("room_info", roomInfo)
            }
            context.startActivity(intent)
        }
    }

    fun isPageStatusEnabled(): Boolean = false
    override fun useScreenAdapt() = true

    private val activityHostBinding: FrameBinding by activityViewBinding(FrameBinding::inflate)

    @SuppressLint("CommitTransaction")
    override fun onRestoreState(savedInstanceState: Bundle?) {
        // The extra is required here: launching without it makes the !! throw
        // NullPointerException, while start always puts it.
        val roomInfo = intent?.getParcelableExtra<RoomInfo>("room_info")
        supportFragmentManager.beginTransaction()
            .replace(activityHostBinding.root.id, LiveRoomFragment.newInstance(roomInfo!!))
            .commit()
    }

    override fun cleanupMemory() {
        //销毁通话
        if (CallManager.isActive()){
            CallManager.end()
        }
        super.cleanupMemory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        CallManager.init()
    }
}
