/*
 * Opens a text chat with list[0] straight away, with no ban check; the index argument is ignored.
 */
package com.stone.destiny.fragment

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.communicate.TextChatActivity

internal class ChatOpenAction(
    private val fragment: MessageFragment
) : (List<NimUserInfo>, Int) -> Unit {
    override fun invoke(list: List<NimUserInfo>, i: Int) {
        TextChatActivity.startChatFromContext(fragment.baseActivity, list[0])
    }
}
