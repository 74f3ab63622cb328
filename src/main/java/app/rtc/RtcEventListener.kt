/*
 * Receives the callbacks that RtcEventBridge forwards. Every method except showErrorToast has an
 * empty default body, so implementers must supply only that one and override the rest as needed.
 */
package app.rtc

import io.agora.rtc2.IRtcEngineEventHandler

/**
 * @desc：对应 [RtcEventBridge] 转发的回调
 */
interface RtcEventListener {


    fun onUserJoined(uid: Int, elapsed: Int) {

    }

    fun onUserOffline(uid: Int, reason: Int) {

    }

    fun showErrorToast(message: String)

    fun onConnectionLost() {}

    fun onConnectionStateChanged(state: Int, reason: Int) {}

    fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {}


    fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {}
}
