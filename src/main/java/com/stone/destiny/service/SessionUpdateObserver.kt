/*
 * Reacts to recent-session updates by copying the sessions and collecting their contact ids. It
 * then fetches those users' profiles for ContactUsersHandler and subscribes to their online
 * events.
 */
package com.stone.destiny.service

import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager

internal object SessionUpdateObserver : Observer<List<RecentContact>> {

    override fun onEvent(contactSessions: List<RecentContact>) {
        LogUtils.error("会话更新了")
        // Copied into an ArrayList because ContactUsersHandler requires that type.
        val sessions = ArrayList(contactSessions)
        val contactAccounts = ArrayList<String>(contactSessions.size)
        contactSessions.forEach { contactAccounts.add(it.contactId) }
        UserManager.fetchContactUsers(contactAccounts, ContactUsersHandler(sessions))
        UserManager.subscribeOnlineEvents(contactAccounts)
    }
}
