/*
 * Filters the fetched users down to those the list should show and subscribes to their online
 * events. It then passes the kept users, the recent contacts and the emitter to
 * UserManager.loadContactMessages.
 */
package com.stone.destiny.fragment

import io.reactivex.ObservableEmitter
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.network.ContactMessage
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager

// 过滤和构建联系人消息
internal class ContactFilterTask(
    private val userInfos: List<NimUserInfo>,
    private val recentContacts: ArrayList<RecentContact>
) : (ObservableEmitter<List<ContactMessage>>) -> Unit {
    override fun invoke(e: ObservableEmitter<List<ContactMessage>>) {
        val filtered = ArrayList<NimUserInfo>()
        for (u in userInfos) {
            LogUtils.error("it.name = ${u.name} || it.genderEnum = ${u.genderEnum.name}")
            // A user is kept if the session flag is set, or the name contains customerService, or
            // the gender differs from genderOfValue(1) when the current user's sex is "M" and
            // genderOfValue(2) otherwise, which includes a null user.
            val shouldShow = UserManager.sessionActive || u.name.contains("customerService") ||
                    u.genderEnum != GenderEnum.genderOfValue(if (UserManager.getUserInfoOrLoad()?.sex == "M") 1 else 2)
            if (shouldShow) filtered.add(u)
        }
        UserManager.subscribeOnlineEvents(filtered.map { it.account })
        UserManager.loadContactMessages(filtered, recentContacts, e)
    }
}
