/*
 * Routes one received IM message to notifications, event-bus posts or call actions, based on its
 * type and, for text, on a bracketed command prefix. Text commands are space-separated: the tag
 * comes first, then positional fields such as a gender flag, call type or channel name, and most
 * branches check the field count before indexing. Call-related branches read static state in
 * CallService, CallActivity, MatchingActivity and CallManager to choose between accepting,
 * notifying or replying busy. Only the first contact in the list is used, and the index argument
 * is not read.
 */
package com.stone.destiny.service

import call.CallManager
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.communicate.CallActivity
import com.stone.destiny.activity.communicate.MatchingActivity
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.EventHub as RxBus
import com.stone.destiny.utils.UserManager

/**
 * Holds one message's type, text and sender, and is invoked later with a user list whose first
 * entry is treated as the sender's profile.
 */
internal class IncomingMessageHandler(
    private val msgType: MsgTypeEnum?,
    private val content: String,
    private val service: MessageService,
    private val fromAccount: String
) : (List<NimUserInfo>, Int) -> Unit {

    override fun invoke(contactUsers: List<NimUserInfo>, index: Int) {
        handleMessage(contactUsers, index)
    }

    fun handleMessage(contactUsers: List<NimUserInfo>, index: Int) {
        // Requires a non-empty list, since element 0 is read without a check, so an empty list
        // throws.
        val currentUser = contactUsers[0]
        
        // Messages from users of the current user's own gender are ignored
        val notificationSex = currentUser.genderEnum
        // Maps the local user's sex to a gender code: "M" gives 1, and anything else, including a
        // missing profile, gives 2. For example, a local "F" user and a sender with gender 2
        // match, so the message is dropped.
        val currentSex = GenderEnum.genderOfValue(if (UserManager.getUserInfoOrLoad()?.sex == "M") 1 else 2)
        if (notificationSex == currentSex) {
            return
        }
        
        when (msgType) {
            MsgTypeEnum.text -> {
                when {
                    // The three friend tags must match exactly; any extra text sends the message
                    // to the generic branch.
                    content == "<[friend_request]>" -> {
                        val userId = MessageService.getUserIdOf()
                        service.showMessageNotification(
                            fromAccount == userId,
                            currentUser,
                            "【您收到了一条好友申请】"
                        )
                    }

                    content == "<[friend_agreed]>" -> {
                        // Also informs listeners through the event bus, which the other friend
                        // tags don't do.
                        RxBus.getInstance().post(RxBus.MessageViewInfo(messageType = RxBus.MessageViewType.FRIENDED))
                        val userId = MessageService.getUserIdOf()
                        service.showMessageNotification(
                            fromAccount == userId,
                            currentUser,
                            "【对方同意了之前的好友申请】"
                        )
                    }

                    content == "<[friend_refused]>" -> {
                        val userId = MessageService.getUserIdOf()
                        service.showMessageNotification(
                            fromAccount == userId,
                            currentUser,
                            "【对方拒绝了之前的好友申请】"
                        )
                    }

                    // The format is tag, flag, channel name and a fourth field. For example,
                    // "<[call_matching]> W room1 abc" gives parts[1]="W", parts[2]="room1" and
                    // parts[3]="abc". Fewer than four parts are dropped.
                    content.startsWith("<[call_matching]>") -> {
                        val parts = content.split(" ")
                        if (parts.size < 4) return
                        
                        // Ignore self messages
                        if (fromAccount == MessageService.getUserIdOf()) return
                        
                        val channelName = parts[2]
                        LogUtils.error("频道名 channel name = $channelName")
                        
                        // Any flag other than M or W does nothing.
                        when (parts[1]) {
                            "M" -> {
                                // M: the match is offered only when no call screen is visible and
                                // no call is active or pending.
                                if (CallService.activityVisible) return
                                if (CallManager.isCallActive() || CallManager.isCallPending()) return
                                
                                service.showMatchingUser(
                                    currentUser,
                                    parts[2],
                                    parts[3]
                                )
                            }

                            "W" -> {
                                // W: this side starts the video call, but only while matching and
                                // while currentChatUserId is still empty. Setting
                                // currentChatUserId first makes later offers see this user as
                                // taken. Otherwise the sender gets a busy reply.
                                if (MatchingActivity.isMatching()) {
                                    val currentChatId = CallActivity.currentChatUserId
                                    if (currentChatId == "") {
                                        CallActivity.currentChatUserId = currentUser.account
                                        RxBus.getInstance().post(RxBus.MessageViewInfo(messageType = RxBus.MessageViewType.MATCHING))
                                        
                                        // Passes parts[3] before parts[2], the channel name.
                                        CallActivity.startOutgoingCall(
                                            service,
                                            currentUser,
                                            CallActivity.CallType.VIDEO,
                                            parts[3],
                                            parts[2],
                                            CallActivity.CallSource.MATCH
                                        )
                                        return
                                    }
                                }
                                
                                LogUtils.error("繁忙：匹配来晚了")
                                service.sendBusyMessage(fromAccount, parts[2])
                            }
                        }
                    }

                    // The format is tag, call type name and channel name, for example
                    // "<[call_start]> VIDEO room1". The busy checks run before the type is parsed,
                    // so a busy reply goes out even for an unknown type.
                    content.startsWith("<[call_start]>") -> {
                        val parts = content.split(" ")
                        if (parts.size < 3) return
                        
                        // Ignore self messages
                        if (fromAccount == MessageService.getUserIdOf()) return
                        
                        if (CallManager.isCallActive() || CallManager.isCallPending() || MatchingActivity.isMatching()) {
                            service.sendBusyMessage(fromAccount, parts[2])
                            return
                        }
                        
                        // Busy when the call screen is showing or currentChatUserId is set, unless
                        // it holds this sender.
                        if ((CallService.activityVisible || CallActivity.currentChatUserId.isNotEmpty()) && CallActivity.currentChatUserId != fromAccount) {
                            service.sendBusyMessage(fromAccount, parts[2])
                            return
                        }
                        
                        // An unknown type name ends processing silently, with no reply.
                        val callType = CallActivity.CallType.values().firstOrNull { it.name == parts[1] } ?: return
                        // Uses the request flow unless the call screen is hidden and the open text
                        // chat is with this sender; in that case it jumps straight to the call
                        // page.
                        if (CallService.activityVisible || TextChatActivity.currentChatAccount != fromAccount) {
                            service.startCallRequest(
                                currentUser,
                                callType,
                                parts[2]
                            )
                        } else {
                            service.jumpToCallPage(
                                currentUser,
                                callType,
                                parts[2]
                            )
                        }
                    }

                    // Refuse and busy replies carry the channel as parts[1] and are only forwarded
                    // as event-bus call events with that channel.
                    content.startsWith("<[call_refuse]>") -> {
                        // Ignore self messages
                        if (fromAccount == MessageService.getUserIdOf()) return
                        
                        val parts = content.split(" ")
                        if (parts.size < 2) return
                        RxBus.getInstance().post(
                            RxBus.CallServiceInfo(
                                messageType = RxBus.CallAction.BE_REFUSED,
                                channelName = parts[1]
                            )
                        )
                    }

                    content.startsWith("<[call_busyness]>") -> {
                        // Ignore self messages
                        if (fromAccount == MessageService.getUserIdOf()) return
                        
                        val parts = content.split(" ")
                        if (parts.size < 2) return
                        RxBus.getInstance().post(
                            RxBus.CallServiceInfo(
                                messageType = RxBus.CallAction.BE_BUSYNESS,
                                channelName = parts[1]
                            )
                        )
                    }

                    // The format is tag, free flag ("true" or anything else), initiator ID and
                    // consumer ID; all four parts are required.
                    content.startsWith("<[call_switch]>") -> {
                        // Ignore self messages
                        if (fromAccount == MessageService.getUserIdOf()) return
                        
                        val parts = content.split(" ")
                        if (parts.size < 4) return
                        RxBus.getInstance().post(
                            RxBus.CallServiceInfo(
                                messageType = RxBus.CallAction.SWITCH_VIDEO,
                                isFree = parts[1] == "true",
                                initiatorId = parts[2],
                                consumerId = parts[3]
                            )
                        )
                    }

                    // Cancel handling, including any reading of content, is left to the service;
                    // only the call type differs between the two end tags.
                    content.startsWith("<[call_voice_end]>") -> {
                        service.handleCallCanceled(fromAccount, content, currentUser, CallActivity.CallType.VOICE)
                    }

                    content.startsWith("<[call_video_end]>") -> {
                        service.handleCallCanceled(fromAccount, content, currentUser, CallActivity.CallType.VIDEO)
                    }

                    // The animation plays only when the sender is self or the open chat or call
                    // partner and parts[1], the animation URL, exists. Otherwise a plain gift
                    // notification is shown.
                    content.startsWith("<[message_gift]>") -> {
                        val parts = content.split(" ")
                        if (fromAccount == MessageService.getUserIdOf() ||
                            fromAccount == TextChatActivity.currentChatAccount ||
                            fromAccount == CallActivity.currentChatUserId
                        ) {
                            if (parts.size < 2) return
                            RxBus.getInstance().post(RxBus.MessageViewInfo(messageType = RxBus.MessageViewType.ANIMATION, animationUrl = parts[1]))
                        } else {
                            service.showMessageNotification(
                                fromAccount == MessageService.getUserIdOf(),
                                currentUser,
                                "【礼物】"
                            )
                        }
                    }

                    // No notification is shown while already in a call with the sender. parts[1]
                    // picks the wording and parts[2] is the day count, so "<[guard_invite]> true
                    // 7" gives 7 days. Any other parts[1] leaves the message empty but still
                    // notifies.
                    content.startsWith("<[guard_invite]>") -> {
                        if (fromAccount == CallActivity.currentChatUserId) return
                        
                        val parts = content.split(" ")
                        val userId = MessageService.getUserIdOf()
                        var message = ""
                        
                        if (parts.size < 3) return
                        if (parts[1] == "true") {
                            message = "【对方邀请您成为他的守护天使${parts[2]}天】"
                        } else if (parts[1] == "false") {
                            message = "【对方邀请您守护${parts[2]}天】"
                        }
                        
                        service.showMessageNotification(fromAccount == userId, currentUser, message)
                    }

                    content.startsWith("<[guard_conduct]>") -> {
                        // Unlike the invite, the GUARDED event is posted before any check, even
                        // for the current call partner or a short message. The notification then
                        // follows the same true/false wording rule.
                        RxBus.getInstance().post(RxBus.MessageViewInfo(messageType = RxBus.MessageViewType.GUARDED))
                        
                        if (fromAccount == CallActivity.currentChatUserId) return
                        
                        val parts = content.split(" ")
                        val userId = MessageService.getUserIdOf()
                        var message = ""
                        
                        if (parts.size < 3) return
                        if (parts[1] == "true") {
                            message = "【对方已开启对您的守护${parts[2]}天】"
                        } else if (parts[1] == "false") {
                            message = "【对方已延长对您的守护至${parts[2]}天】"
                        }
                        
                        service.showMessageNotification(fromAccount == userId, currentUser, message)
                    }

                    else -> {
                        // Plain text is shown unchanged as the notification body.
                        service.showMessageNotification(
                            fromAccount == MessageService.getUserIdOf(),
                            currentUser,
                            content
                        )
                    }
                }
            }

            // Audio and image messages show a fixed label, and all other types are ignored.
            MsgTypeEnum.audio -> {
                service.showMessageNotification(
                    fromAccount == MessageService.getUserIdOf(),
                    currentUser,
                    "【语音消息】"
                )
            }

            MsgTypeEnum.image -> {
                service.showMessageNotification(
                    fromAccount == MessageService.getUserIdOf(),
                    currentUser,
                    "【图片】"
                )
            }

            else -> {}
        }
    }
}
