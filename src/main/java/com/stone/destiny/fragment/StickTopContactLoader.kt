/*
 * Builds contact messages for sticky-top sessions. For each session it fetches the users and drops
 * those whose gender matches the mapped gender of the current user. It skips sessions left with no
 * users or no P2P recent contact, and unpins those tagged NORMAL. The survivors are subscribed to
 * online events and passed, with the emitter, to UserManager.loadContactMessages.
 */
package com.stone.destiny.fragment

import io.reactivex.ObservableEmitter
import io.reactivex.Observable
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.adapter.ContactAdapter
import com.stone.destiny.network.ContactMessage
import com.stone.destiny.utils.UserManager

// 加载置顶联系人
internal object StickTopContactLoader : (ObservableEmitter<List<ContactMessage>>) -> Unit {
    override fun invoke(e: ObservableEmitter<List<ContactMessage>>) {
        val userInfos = ArrayList<NimUserInfo>()
        val recentContacts = ArrayList<RecentContact>()
        for (session in NIMClient.getService(MsgService::class.java).queryStickTopSessionBlock()) {
            // blockingFirst blocks the calling thread until fetchContactUsers first calls back;
            // unlike ContactFilterTask, the filter has no session-flag or customerService
            // exemption.
            val users = Observable.create<List<NimUserInfo>> { o -> UserManager.fetchContactUsers(listOf(session.sessionId)) { u, _ -> o.onNext(u) } }.blockingFirst()
                .filter { it.genderEnum != GenderEnum.genderOfValue(if (UserManager.getUserInfoOrLoad()?.sex == "M") 1 else 2) }
            if (users.isEmpty()) continue
            val contact = NIMClient.getService(MsgService::class.java).queryRecentContact(session.sessionId, SessionTypeEnum.P2P)
                ?: continue
            // A pinned contact tagged NORMAL is removed from sticky-top instead of being shown.
            if (contact.tag == ContactAdapter.ContactGroup.NORMAL.value) {
                NIMClient.getService(MsgService::class.java).removeStickTopSession(contact.contactId, SessionTypeEnum.P2P, "")
                continue
            }
            recentContacts.add(contact)
            userInfos.addAll(users)
        }
        // With no qualifying contacts the emitter receives nothing, not even onComplete.
        if (recentContacts.isEmpty()) return
        UserManager.subscribeOnlineEvents(recentContacts.map { it.contactId })
        UserManager.loadContactMessages(userInfos, recentContacts, e)
    }
}
