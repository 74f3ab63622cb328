package com.stone.destiny.activity.communicate

import android.view.View
import com.stone.destiny.activity.info.UserInfoActivity

/**
 * Opens the chat partner's profile; the clicked view is ignored.
 */
internal class ProfileClickAction(private val activity: TextChatActivity) : (View) -> Unit {
    fun onClick(v: View) {
        val userInfo = activity.mChatUserInfo
        UserInfoActivity.launch(activity, userInfo)
    }

    override fun invoke(v: View) = onClick(v)
}
