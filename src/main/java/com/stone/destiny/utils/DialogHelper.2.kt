package com.stone.destiny.utils

import app.api.NetworkObserver
import api.subscribeObserverWithActivity
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.activity.communicate.ReportActivity
import com.stone.destiny.network.ApiClient

object DialogHelper {

    /** Handles the option picked in the user action menu. */
    internal class UserActionChoice(private val activity: BaseActivity,
                                    private val userId: String,
                                    private val isBlocked: Boolean,
                                    private val remarkName: String,
                                    private val onRemarkName: (String) -> Unit,
                                    private val isStealthed: Boolean,
                                    private val onChosen: ((String) -> Unit)?,
                                    private val onBlock: () -> Unit) : (String) -> Unit {

        /** 查看对方收费设置 */
        private class PriceSettingCallback(private val activity: BaseActivity) : NetworkObserver(activity) {
            /**
             * Dismiss the loading dialog on both failure and success, since it is shown before the
             * request is sent.
             */
            override fun onRequestFailed(errorCode: String, errorMsg: String, error: Throwable) {
                dismissLoadingDialog()
                ToastUtils.showShortToast(errorMsg)
            }

            override fun onJsonObject(data: JsonObject) {
                dismissLoadingDialog()
                // Prices arrive as strings. Only the exact text "0" is shown as free; any other
                // value is shown with its unit, e.g. "5" becomes "5钻/条".
                val word = data["wordPrice"].asString
                val voice = data["voicePrice"].asString
                val video = data["videoPrice"].asString
                showMessageDialog(activity, "对方的收费设置为：\n\n私信消息价格："
                        + (if (word == "0") "免费" else word + "钻/条")
                        + "\n语音通话价格："
                        + (if (voice == "0") "免费" else voice + "钻/分钟")
                        + "\n视频通话价格："
                        + (if (video == "0") "免费" else video + "钻/分钟"))
            }
        }

        /**
         * Menu labels are matched as literal text, so they must stay identical to the menu
         * entries. Any label not listed here is passed to onChosen; if that is null the choice
         * does nothing.
         */
        override fun invoke(name: String) {
            when (name) {
                "查看对方收费设置" -> {
                    showLoadingDialog(activity, "加载中...")
                    ApiClient.getApiService(activity)?.getUserPrice(JsonObject().apply {
                        addProperty("userId", userId)
                    })?.subscribeObserverWithActivity(activity, PriceSettingCallback(activity))
                }
                "备注昵称" -> showInputDialog(activity, userId, remarkName, onRemarkName)
                "举报" -> ReportActivity.start(activity, userId)
                "拉黑", "取消拉黑" -> {
                    // Both labels lead here. isBlocked, not the tapped label, decides the wording
                    // and what the listener does.
                    showChooseDialog(activity, "确定要将该用户${if (isBlocked) "移出" else "加入"}黑名单么？",
                            blockClickListener = BlockClickListener(activity, isBlocked, userId, onBlock))
                }
                "对TA隐身", "取消对TA隐身" -> {
                    // As with blocking, isStealthed decides whether this asks to turn stealth on
                    // or off.
                    showChooseDialog(activity, "确定要${if (isStealthed) "取消" else ""}对该用户隐身么？",
                            blockClickListener = StealthFollowClickListener(activity, isStealthed, userId))
                }
                else -> onChosen?.invoke(name)
            }
        }
    }
}
