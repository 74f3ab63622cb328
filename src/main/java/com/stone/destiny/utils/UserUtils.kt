/*
 * Opens chat or profile screens for a user id by first fetching that user's info asynchronously,
 * then starting the activity from the callback.
 */
package com.stone.destiny.utils

import android.content.Context
import callback.SimpleRequestCallback
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.stone.destiny.activity.communicate.TextChatActivity
import com.stone.destiny.activity.info.UserInfoActivity

object UserUtils {
    /**
     * Receives the NIM fetch result and opens the text chat with the flags captured at
     * construction.
     */
    class FetchUserInfoCallback(
        private val context: Context,
        private val isCustomerService: Boolean,
        private val showKeyboard: Boolean
    ) : SimpleRequestCallback<List<NimUserInfo>>() {
        override fun onSuccess(param: List<NimUserInfo>) {
            // An empty result opens nothing, and only the first user in the list is used.
            if (param.isEmpty()) return

            val userInfo = param[0]
            TextChatActivity.startChatFromContext(context, userInfo, isCustomerService, showKeyboard)
        }
    }

    /**
     * 打开聊天界面
     */
    fun openChat(
        context: Context,
        userId: String,
        isCustomerService: Boolean = false,
        showKeyboard: Boolean = false
    ) {
        // The fetch runs asynchronously, so the chat opens only after the callback succeeds.
        NIMClient.getService(UserService::class.java)
            .fetchUserInfo(listOf(userId))
            .setCallback(FetchUserInfoCallback(context, isCustomerService, showKeyboard))
    }

    /**
     * 跳转到用户主页
     */
    fun openUserInfo(
        context: Context,
        userId: String,
        fromSearch: Boolean = false
    ) {
        // A loading dialog covers the fetch; the success lambda launches the profile with the
        // first returned user.
        DialogHelper.showLoadingDialog(context, "加载中...", true)
        UserManager.fetchUserInfoBatch(
            listOf(userId),
            0,
            { userInfoList, _ ->
                UserInfoActivity.launch(context, userInfoList[0])
            }, {
                // The second callback given to fetchUserInfoBatch dismisses the loading dialog.
                DialogHelper.dismissLoadingDialog()
            }
        )
    }

}
