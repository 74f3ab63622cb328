/*
 * These are aliases only, so each name is the same type as SimpleRequestCallback with that
 * argument and interchangeable with it.
 */
package callback

import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData

// SimpleRequestCallback for the result types of the chat room requests.

typealias EnterChatRoomCallback = SimpleRequestCallback<EnterChatRoomResultData>

typealias ChatRoomInfoCallback = SimpleRequestCallback<ChatRoomInfo>

typealias ChatRoomMembersCallback = SimpleRequestCallback<List<ChatRoomMember>>

/**
 * Void has no instance, so onSuccess here only ever receives null.
 */
typealias VoidResultCallback = SimpleRequestCallback<Void>
