/*
 * Acts as one app-wide event bus: a single shared instance wraps a serialized PublishSubject, post
 * and postAll push arbitrary objects into it, and observe hands them to subscribers on the Android
 * main thread. The nested data classes and enums are the payload shapes callers send, so
 * subscribers tell events apart by runtime type and by the enum field each payload carries.
 * Because a PublishSubject keeps no history, a subscriber sees only events posted after it
 * subscribed.
 */
package com.stone.destiny.utils

import android.view.View
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.event.model.Event
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.network.ContactMessage
import com.stone.destiny.network.GiftMsg
import com.tencent.mm.opensdk.modelbase.BaseResp
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

class EventHub {

    companion object {
        /**
         * Volatile makes an instance written under the lock visible to threads that read it
         * without taking the lock.
         */
        @Volatile
        private var INSTANCE: EventHub? = null

        // Lazily created singleton with double-checked locking
        val instance: EventHub
            get() = INSTANCE ?: synchronized(this) {
                // Checked again inside the lock so that two threads which both saw null before
                // entering still create only one hub.
                INSTANCE ?: EventHub().also { INSTANCE = it }
            }

        /** The same singleton as [instance]; the JVM name keeps it apart from that property's getter. */
        @JvmName("obtainInstance")
        fun getInstance(): EventHub = instance
    }

    data class SystemMessageInfo(val type: SystemMessageType2, val message: JsonObject? = null, val giftMsg: GiftMsg? = null)

    enum class SystemMessageType2 { SYSTEM, ONLINE, BLOCK, KILL, GIFT_CAROUSEL, SQUARE }


            /** ---------------------------- 聊天页面Event ------------------------------ */

    //  广播Event
    data class MessageViewInfo(val messageType: MessageViewType,
                               val contactMessages: List<ContactMessage>? = null,
                               val onlineEvents: List<Event>? = null,
                               val animationUrl: String? = null,
                               val bannerUrl: String? = null,
                               val imMessage: IMMessage? = null)

    enum class MessageViewType { CONTACT, ONLINE, MATCHING, ANIMATION, BANNER, GUARDED, FRIENDED, REVOKE, TIP }

    //  广播Event
    data class MessageServiceInfo(val messageType: MessageServiceType, val contactId: Int? = null, val userInfo: NimUserInfo? = null, val callType: CallActivity.CallType? = null, val channelName: String? = null, val remainingTime: Long? = null)

    enum class MessageServiceType { CONTACT_CLEAR, MATCHING_CLEAR, CALL_CLEAR, CALL_SHOW }



    /** ---------------------------- 联系人列表 ------------------------------ */

    enum class ContactType { CONTACT, CRONY, FRIEND }






            /** ---------------------------- 通话页面 ------------------------------ */

    //  自身的rtc事件通知
    enum class CallEventType { LOCAL_VIDEO, REMOTE_VIDEO, CALL_DURATION, JOINED, QUIT, CANCEL, CONNECT_BAD, CONNECT_BANNED, NOT_ANSWER, BE_REFUSED, BE_BUSYNESS, ARREARAGE_HANGUP, TIMEOUT }

    //  事件携带的数据
    data class CallViewInfo(val messageType: CallEventType, val videoView: View? = null, val isMine: Boolean? = null, val durationTime: String? = null, val chatUserInfo: NimUserInfo? = null, val isInitiator: Boolean? = null, val callType: CallActivity.CallType? = null, val isConsumer: Boolean? = null)

    //  广播Event
    enum class CallAction { OPEN_MICROPHONE, CLOSE_MICROPHONE, OPEN_SPEAKERPHONE, CLOSE_SPEAKERPHONE, SWITCH_VIDEO, SWITCH_CAMERA_FACING, GET_VIDEO_VIEW, BE_REFUSED, BE_BUSYNESS }

    data class CallServiceInfo(val messageType: CallAction, val channelName: String? = null, val isFree: Boolean? = null, val initiatorId: String? = null, val consumerId: String? = null)

    data class CallReturnInfo(val callType: CallActivity.CallType, val callState: CallActivity.ConnectState, val userInfo: NimUserInfo? = null, val callTime: String = "", val message: IMMessage? = null)

    // 通话Event
    data class CameraBeautyInfo(val nodeValue: String, val key: String, val progress: Int)

    /** ---------------------------- 微信Event ------------------------------ */

    data class WechatLogin(val result: BaseResp, val state: String)
    data class WechatPay(val code: Int)





    /** ---------------------------- Event ------------------------------ */

    private val subject: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    fun observe(): Observable<Any> {
        /**
         * observeOn moves delivery onto the main thread, so posting from a background thread
         * works, but subscribers run on the main thread's queue rather than inline inside the post
         * call.
         */
        return subject.observeOn(AndroidSchedulers.mainThread())
    }

    fun postAll(data: List<Any>) {
        // Items are emitted one by one in list order, each as its own event; an empty list emits
        // nothing.
        data.forEach {
            subject.onNext(it)
        }
    }

    /**
     * Each vararg item becomes a separate event rather than one array event, and a call with no
     * arguments emits nothing. The serialized subject keeps emissions from concurrent posting
     * threads from overlapping.
     */
    fun post(vararg data: Any) {
        data.forEach {
            subject.onNext(it)
        }
    }

}
