/*
 * Acts as an invisible hop between a channel name and the audience screen, with its enter and exit
 * animations turned off. The channel name comes in as an intent extra and is sent to the presenter
 * as the room-info request. While the request runs, a loading dialog is shown. dismissLoading also
 * finishes the activity. A successful response opens AudienceActivity with a list holding just
 * that one room.
 */
package com.stone.destiny.activity.live.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import model.ChatRoom
import app.toast.ToastUtils
import com.stone.destiny.activity.BaseMvpActivity
import com.stone.destiny.utils.DialogHelper
import liveroom.RequestProxyView

class RequestProxy : BaseMvpActivity<RequestProxyPresenter>(), RequestProxyView {
    companion object {
        private const val EXTRA_CHANNEL_NAME = "channelName"
        fun start(context: Context, channelName: String) {
            val intent = Intent(context, RequestProxy::class.java)
            intent.putExtra(EXTRA_CHANNEL_NAME, channelName)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = -1

    override fun afterCreate(savedInstanceState: Bundle?) {
        // If the extra is missing, toString on the null String gives the text "null", and that
        // text is what gets requested.
        val channelName = intent?.getStringExtra(EXTRA_CHANNEL_NAME).toString()
        presenter.fetchRoomInfo(channelName)
    }

    override fun showLoading() {
        DialogHelper.showLoadingDialog(this, "")
    }

    override fun dismissLoading() {
        DialogHelper.dismissLoadingDialog()
        finish()
    }

    override fun onRoomInfoLoaded(result: RoomInfoResp) {
        // A non-zero code shows the server message and skips navigation; closing is left to
        // dismissLoading.
        if (result.code != 0) {
            ToastUtils.showShortToast(result.msg)
            return
        }
        val chatRooms = ArrayList<ChatRoom>()
        // The += adds the single RoomInfo as the only element, so start index 0 selects it.
        chatRooms += result.liveListDTO
        AudienceActivity.start(this, chatRooms, 0)
    }

    override fun finish() {
        super.finish()
        //去掉进入和离开的动画
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        //去掉进入和离开的动画
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
    }
}
