package call

import app.toast.ToastUtils

/**
 * What this user is busy with, so one activity does not start over another: a one-to-one call
 * (CallService), hosting a live room (HostActivity) or sitting on a mic seat in someone's live
 * room (AudienceLiveFragment).
 */
object CallManager {
    @Volatile
    private var inCall = false

    /**
     * The ordinal of CallActivity.CallType: 0 voice, 1 video.
     */
    @Volatile
    private var callType = 0

    @Volatile
    private var live = false

    @Volatile
    private var onMic = false

    fun onCallStart() {
        inCall = true
    }

    fun onCallEnd() {
        inCall = false
    }

    fun setCallType(type: Int) {
        callType = type
    }

    fun isInCall(): Boolean = inCall

    fun isCallActive(): Boolean = inCall

    /**
     * A call keeps this user from taking a mic seat.
     */
    fun isBusy(): Boolean = inCall

    fun isVoiceCall(): Boolean = callType == 0

    /**
     * Hosting starts when the host screen is created.
     */
    fun init() {
        live = true
    }

    fun end() {
        live = false
    }

    fun isActive(): Boolean = live

    fun isLive(): Boolean = live

    /**
     * Taking a mic seat in a live room.
     */
    fun startCall() {
        onMic = true
    }

    /**
     * Leaving the mic seat.
     */
    fun endCall() {
        onMic = false
    }

    fun isOnMic(): Boolean = onMic

    fun isCalling(): Boolean = onMic

    /**
     * Whether the live room holds the microphone (hosting or on a mic seat), so a call cannot be
     * answered or connected now.
     */
    fun isCallPending(): Boolean = live || onMic

    fun isConnecting(): Boolean = live || onMic

    /**
     * Whether a call may start now; if not, a toast says why.
     */
    fun isAvailable(): Boolean {
        if (inCall) {
            ToastUtils.showShortToast("无法同时进行多场通话，请先结束当前通话")
            return false
        }
        if (live) {
            ToastUtils.showShortToast("直播中无法进行通话，请先结束直播")
            return false
        }
        if (onMic) {
            ToastUtils.showShortToast("上麦中无法进行通话，请先结束上麦")
            return false
        }
        return true
    }

    fun canStartCall(): Boolean = isAvailable()

    fun isCallAllowed(): Boolean = isAvailable()
}
