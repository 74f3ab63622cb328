/*
 * Handles the response of a greeting request to one account. A blocked relation goes straight to
 * onDone. Otherwise it updates the diamond balance and sends the first greeting as text. It starts
 * downloads whose listeners send the first picture and voice, and saves a no-reply record for
 * female users. It then schedules the safety tip, clears the session's unread count and calls
 * onDone. Failures run onError and then show either a recharge choice or the server's message.
 */
package com.stone.destiny.utils

import app.api.NetworkObserver
import kotlin.concurrent.thread
import app.support.RxTimers
import app.toast.ToastUtils
import com.google.gson.JsonObject
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.stone.destiny.activity.BaseActivity
import com.stone.destiny.network.ApiClient
import com.stone.destiny.network.UserPhraseInfo
import com.stone.destiny.network.UserPictureInfo

internal class SendGreetingRequest(
    private val activity: BaseActivity,
    private val onDone: () -> Unit,
    private val targetAccount: String,
    private val greetings: ArrayList<UserPhraseInfo>,
    private val pictures: ArrayList<UserPictureInfo>,
    private val voicePhrases: ArrayList<UserPhraseInfo>,
    private val onError: () -> Unit
) : NetworkObserver(activity) {
    override fun onRequestFailed(errorCode: String, errorMsg: String, throwable: Throwable) {
        LogUtils.error("errorCode = $errorCode")
        onError.invoke()
        // Only this code opens the recharge choice, with ShowRechargePrompt passed as its action.
        if (errorCode == "30001037") {
            DialogHelper.showSmallChooseDialog(
                activity,
                "您的钻石余额不足，请先充值",
                "去充值",
                ShowRechargePrompt(activity),
                "稍后再说"
            )
        } else {
            ToastUtils.showShortToast(errorMsg)
        }
    }

    override fun onJsonObject(data: JsonObject) {
        // A blackRelation of 2 or 3 skips the balance update and every send, calling only onDone.
        if (data["blackRelation"].asInt == 2 || data["blackRelation"].asInt == 3) {
            onDone.invoke()
            return
        }

        val accountInfoDTO = data["accountInfoDTO"].asJsonObject
        UserManager.updateDiamondBalanceFromJson(accountInfoDTO)

        // Only the first greeting is used, so greetings must not be empty.
        val continued = MessageBuilder.createTextMessage(targetAccount, SessionTypeEnum.P2P, greetings[0].defaultWords)
        UserManager.sendIMMessage(continued, antiSpam = true)

        // Media is skipped only when debug mode is on and isHuawei is true; any other combination
        // sends both.
        if (!UserManager.getDebugMode() || !data["isHuawei"].asBoolean) {
            // 发送图片消息
            pictures.also { list ->
                if (list.isNotEmpty()) {
                    list[0].addressUrl.let {
                        // The name is the text after the last '/', so "a/b/c.jpg" gives "c.jpg";
                        // with no slash, -1 + 1 = 0 keeps the whole string.
                        val fileName = it.substring(it.lastIndexOf('/') + 1)
                        ApiClient.downloadFile(
                            activity = activity,
                            path = it,
                            fileName = fileName,
                            listener = ImageUploadCallback(targetAccount),
                            ranged = true,
                            isPublic = true
                        )
                    }
                }
            }

            // 发送语音消息
            voicePhrases.also { list ->
                if (list.isNotEmpty()) {
                    list[0].defaultWords.let {
                        // Here defaultWords holds the audio path, split the same way as the
                        // picture URL.
                        val fileName = it.substring(it.lastIndexOf('/') + 1)
                        ApiClient.downloadFile(
                            activity = activity,
                            path = it,
                            fileName = fileName,
                            listener = AudioUploadCallback(targetAccount, voicePhrases),
                            ranged = true,
                            isPublic = true
                        )
                    }
                }
            }
        }
        // 如果是女性用户
        if (UserManager.getUserInfoOrLoad()!!.sex == "W") {
            // The database insert runs on a new thread, off the thread handling this response.
            thread { SaveRecordAction(activity, targetAccount)() }
        }

        // 展示过程中插入的TIP消息
        RxTimers.startCountdown(
            2L,
            onFinish = SendTipMessageAction(targetAccount)
        )

        // 打完招呼，清楚会话未读数
        NIMClient.getService(MsgService::class.java).clearUnreadCount(targetAccount, SessionTypeEnum.P2P)
        // onDone does not depend on the media, because the image and audio messages are sent from
        // the download listeners.
        onDone.invoke()
    }
}
