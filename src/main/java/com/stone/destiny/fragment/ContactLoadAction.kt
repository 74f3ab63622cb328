/*
 * Runs when a batch of users has been fetched. It pairs a ContactFilterTask over those users and
 * the contacts with a ContactListCallback, and runs them through RxTimers.subscribeWithError,
 * where ErrorIgnoreAction drops any error.
 */
package com.stone.destiny.fragment

import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import app.support.RxTimers

// 批量加载联系人操作
internal class ContactLoadAction(
    private val contacts: ArrayList<RecentContact>,
    private val contact: RecentContact?,
    private val fragment: MessageFragment,
    private val recentContacts: List<RecentContact>
) : (List<NimUserInfo>, Int) -> Unit {
    override fun invoke(users: List<NimUserInfo>, index: Int) {
        val action = ContactFilterTask(users, contacts)
        val callback = ContactListCallback(contact, index, fragment, recentContacts)
        RxTimers.subscribeWithError(action, callback, ErrorIgnoreAction)
    }
}
