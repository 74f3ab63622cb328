/*
 * Applies fetched NIM user infos to the matching contacts and refreshes each changed row in the
 * adapter. Failures and exceptions change nothing.
 */
package com.stone.destiny.utils

import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.adapter.ContactAdapter
import com.stone.destiny.network.ContactMessage

internal class UpdateContactInfoCallback(
    private val contacts: List<ContactMessage>,
    private val adapter: ContactAdapter
) : RequestCallback<List<NimUserInfo>> {
    override fun onSuccess(param: List<NimUserInfo>?) {
        // A null or empty result leaves contacts untouched.
        if (param.isNullOrEmpty()) return
        // Each info is compared with every contact by account, so 3 infos over 10 contacts make 30
        // checks. Every matching row is replaced and notified, duplicates included.
        param.forEach { userInfo ->
            contacts.forEachIndexed { index, item ->
                if (userInfo.account == item.contactUser.account) {
                    item.contactUser = userInfo
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }

    override fun onFailed(code: Int) = Unit

    override fun onException(exception: Throwable?) = Unit
}
