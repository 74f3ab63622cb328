/*
 * Acts as a callback that takes a chosen menu label and runs the matching action for one user.
 * Label matching is exact, and any other label does nothing. The first two actions return early
 * when UserManager reports the user as banned. The third removes the friend through the NIM
 * FriendService.
 */
package com.stone.destiny.fragment

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.activity.info.UserInfoActivity
import com.stone.destiny.utils.UserManager

class ChatMenuHandler(
    private val fragment: MessageFragment,
    private val info: NimUserInfo
) : Function1<String, Unit> {

    override fun invoke(chosen: String) {
        when (chosen) {
            "查看主页" -> {
                if (UserManager.checkUserBanned(fragment.baseActivity, info)) {
                    return
                }

                // 启动用户主页
                fragment.userInfoLauncher?.let {
                    UserInfoActivity.launchForResult(it, fragment.baseActivity, info)
                } ?: fragment.initArgs()
            }

            "私聊" -> {
                if (UserManager.checkUserBanned(fragment.baseActivity, info)) {
                    return
                }
                TextChatActivity.startChatFromContext(fragment.baseActivity, info)
            }

            "删除好友" -> {
                val service: FriendService =
                    NIMClient.getService(FriendService::class.java)
                // Errors from this request go to FriendRequestErrorCallback; this menu does not
                // refresh any list itself.
                service.deleteFriend(info.account, true)
                    .setCallback(FriendRequestErrorCallback())
            }
        }
    }
}
