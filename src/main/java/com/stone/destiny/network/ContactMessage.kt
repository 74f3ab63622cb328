/*
 * Bundles a contact's user info, recent session, last message text and two timestamps into one
 * serializable record; onlineState defaults to 2.
 */
package com.stone.destiny.network

import java.io.Serializable
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

data class ContactMessage(
        var contactUser: NimUserInfo,
        var contactSession: RecentContact,
        var lastMessage: String,
        var lastTime: Long,
        var stateTime: Long,
        var onlineState: Int=2
) : Serializable
