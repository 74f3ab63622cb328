/*
 * Filters contact profiles before contact messages are built for recent sessions. Each contact is
 * checked against the current user's session state and gender. The kept profiles are collected in
 * their original order, then passed to UserManager.loadContactMessages together with the sessions
 * and the emitter.
 */
package com.stone.destiny.service

import io.reactivex.ObservableEmitter

import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.nimlib.sdk.uinfo.constant.GenderEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.network.ContactMessage
import com.stone.destiny.utils.LogUtils
import com.stone.destiny.utils.UserManager

import java.util.ArrayList

internal class FilterContactsTask(
    private val contacts: List<NimUserInfo>,
    private val sessions: ArrayList<RecentContact>
) : Function1<ObservableEmitter<List<ContactMessage>>, Unit> {

    /**
     * The ObservableEmitter argument is passed through unchanged to buildContactMessages.
     */
    override fun invoke(it: ObservableEmitter<List<ContactMessage>>) {
        val uploadData = mutableListOf<NimUserInfo>()
        // Gender trace: if the current user's sex is "M", contacts are compared against
        // genderOfValue(1). Any other sex, or missing user info, compares against
        // genderOfValue(2).
        contacts.forEach { user ->
            LogUtils.error("it.name = ${user.name} || it.genderEnum = ${user.genderEnum.name}")
            // Keeps everyone when sessionActive; otherwise customer service and contacts whose gender differs from the current user's
            if (UserManager.sessionActive
                || user.name.contains("customerService")
                || user.genderEnum != GenderEnum.genderOfValue(if (UserManager.getUserInfoOrLoad()?.sex == "M") 1 else 2)
            ) {
                uploadData.add(user)
            }
        }
        UserManager.loadContactMessages(uploadData, sessions, it)
    }
}
