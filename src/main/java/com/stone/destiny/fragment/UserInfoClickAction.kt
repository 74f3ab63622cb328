/*
 * Opens the first user's profile for a result, unless that user is banned.
 */
package com.stone.destiny.fragment

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.info.UserInfoActivity
import com.stone.destiny.utils.UserManager

internal class UserInfoClickAction(
    private val fragment: MessageFragment
) : (List<NimUserInfo>, Int) -> Unit {
    override fun invoke(list: List<NimUserInfo>, i: Int) {
        if (UserManager.checkUserBanned(fragment.baseActivity, list[0])) return
        // Without a userInfoLauncher it calls initArgs instead of launching, so that click opens
        // no profile.
        if (fragment.userInfoLauncher == null) {
            fragment.initArgs()
        } else {
            UserInfoActivity.launchForResult(fragment.userInfoLauncher!!, fragment.baseActivity, list[0])
        }
    }
}
