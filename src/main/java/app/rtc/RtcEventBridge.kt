/*
 * Receives Agora RTC engine callbacks and passes a subset of them on to an RtcEventListener.
 * Connection, join, leave and user joined or offline events are forwarded by posting the listener
 * call through MainThread.post. One error code is also forwarded that way. Local video state,
 * remote video state and stats callbacks only log and defer to the base handler. The listener is
 * fixed at construction, and each forwarded call receives the engine's arguments unchanged.
 */
package app.rtc

import app.view.binding.toStringOrEmpty
import com.brideno.common.logcat.Logger
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import o9.MainThread
import app.toast.AppContext
import tang.hlcc.chuchu.R

/**
 * @desc：Rtc事件的中间站点，把回调转发给 [RtcEventListener]
 */
class RtcEventBridge(private val listener: RtcEventListener) :
    IRtcEngineEventHandler() {

    override fun onConnectionLost() {
        MainThread.post {
            listener.onConnectionLost()
        }
        Logger.debug("onConnectionLost")
    }


    override fun onConnectionStateChanged(state: Int, reason: Int) {
        Logger.debug("onConnectionStateChanged")
        MainThread.post {
            listener.onConnectionStateChanged(state, reason)
        }
    }


    override fun onError(err: Int) {
        // Only error code 123 ever reaches the listener; every other code is just logged below.
        MainThread.post {
            // error code 123: show the error message to the user
            if (err == 123) {
                // The message comes from the application's string resources; if getApplication()
                // returns null, the safe call yields null, which is then handed to
                // toStringOrEmpty.
                listener.showErrorToast(AppContext.getApplication()?.getString(R.string.ERR_INVALID_APP_ID).toStringOrEmpty())
            }
        }
        Logger.debug("onError>>>>errcode: $err")
    }


    override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
        Logger.debug("onJoinChannelSuccess--->" + uid)
        MainThread.post {
            listener.onJoinChannelSuccess(channel, uid, elapsed)
        }
    }


    override fun onLeaveChannel(stats: RtcStats?) {
        Logger.debug("onLeaveChannel")
        MainThread.post {
            listener.onLeaveChannel(stats)
        }
    }


    /**
     * This is not forwarded, since the listener has no video state methods; it only logs and calls
     * the base implementation.
     */
    override fun onLocalVideoStateChanged(
        type: Constants.VideoSourceType?,
        state: Int,
        error: Int
    ) {
        Logger.debug("onLocalVideoStateChanged>>>>>> $state     $error")
        super.onLocalVideoStateChanged(type, state, error)
    }


    override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
        super.onRemoteVideoStateChanged(uid, state, reason, elapsed)
        Logger.debug("onRemoteVideoStateChanged>>>>>> $state     $reason")
    }


    /**
     * Statistics are only logged here; onLeaveChannel is the only place RtcStats reach the
     * listener.
     */
    override fun onRtcStats(stats: RtcStats?) {
        super.onRtcStats(stats)
        Logger.debug("onRtcStats")
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        MainThread.post {
            listener.onUserJoined(uid, elapsed)
        }
        Logger.debug("onUserJoined--->" + uid)
    }


    override fun onUserOffline(uid: Int, reason: Int) {
        MainThread.post {
            listener.onUserOffline(uid, reason)
        }
        Logger.debug("onUserOffline--->" + uid + "  " + reason)

    }


}
