/*
 * Handles a user-info result by taking the first user in the list. A banned check runs first, and
 * the profile screen opens only when that check returns false.
 */
package com.stone.destiny.activity.communicate

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.info.UserInfoActivity
import com.stone.destiny.utils.UserManager

internal class UserInfoTapListener(private val activity: TextChatActivity) : (List<NimUserInfo>, Int) -> Unit {
    fun onUserInfoTap(userInfoList: List<NimUserInfo>, index: Int) {
        // A true result ends the method. The finish action is handed to the check, and index is
        // never read.
        if (UserManager.checkUserBanned(
                activity,
                userInfoList[0],
                FinishActivityTapAction(activity)::onFinishTap
            )
        ) return
        UserInfoActivity.launch(activity, userInfoList[0])
    }

    override fun invoke(userInfoList: List<NimUserInfo>, index: Int) = onUserInfoTap(userInfoList, index)

}
