/*
 * Opens a text chat with the first user in the list, but returns first if
 * UserManager.checkUserBanned reports that user as banned.
 */
package com.stone.destiny.fragment

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.utils.UserManager

internal class ChatClickAction(
    private val fragment: MessageFragment
) : (List<NimUserInfo>, Int) -> Unit {
    override fun invoke(list: List<NimUserInfo>, i: Int) {
        // Only list[0] is read, so the list must not be empty; the index argument is ignored.
        if (UserManager.checkUserBanned(fragment.baseActivity, list[0])) return
        TextChatActivity.startChatFromContext(
            fragment.baseActivity, list[0]
        )
    }
}
