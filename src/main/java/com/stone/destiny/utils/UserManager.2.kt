package com.stone.destiny.utils

import android.view.View
import com.bytedance.labcv.core.effect.EffectManager
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import callback.BaseRequestCallback
import toast.ToastUtils

object UserManager {

    /**
     * 获取消息会话摘要
     */
    class MessageSummaryCallback(private val callback: ((msg: String?, timestamp: Long) -> Unit)): BaseRequestCallback<List<IMMessage>>() {
        override fun onSuccess(param: List<IMMessage>) {
            param.run {
                // 仅取决于最后一条消息的 msg_type
                var isValid = true
                for (item in this) {
                    // A custom message is summarised by its attachment as image or audio. Any
                    // other custom message is handled as text and its content parsed.
                    val type = if (item.msgType == MsgTypeEnum.custom) {
                        when {
                            item.attachment is ImageAttachment -> MsgTypeEnum.image
                            item.attachment is AudioAttachment -> MsgTypeEnum.audio
                            else -> MsgTypeEnum.text
                        }
                    } else {
                        item.msgType
                    }
                    val msg = when(type) {
                        MsgTypeEnum.image -> {
                            "【图片】"
                        }
                        MsgTypeEnum.audio -> {
                            "【语音消息】"
                        }
                        MsgTypeEnum.text -> {
                            // A sender equal to sessionId selects the "对方"/"收到" wording, and any
                            // other sender the "您"/"发出" wording.
                            if (item.content == "<[friend_request]>") {
                                "【您${if (item.sessionId == item.fromAccount) "收到" else "发出"}了一条好友申请】"
                            } else if (item.content == "<[friend_agreed]>") {
                                "【${if (item.sessionId == item.fromAccount) "对方" else "您"}同意了之前的好友申请】"
                            } else if (item.content == "<[friend_refused]>") {
                                "【${if (item.sessionId == item.fromAccount) "对方" else "您"}拒绝了之前的好友申请】"
                            } else if (item.content.startsWith("<[call_matching]>")) {
                                null
                            } else if (item.content.startsWith("<[call_start]>")) {
                                null
                            } else if (item.content.startsWith("<[call_refuse]>")) {
                                null
                            } else if (item.content.startsWith("<[call_busyness]>")) {
                                null
                            } else if (item.content.startsWith("<[call_switch]>")) {
                                null
                            } else if (item.content.startsWith("<[call_voice_end]>")) {
                                "【语音通话】"
                            } else if (item.content.startsWith("<[call_video_end]>")) {
                                "【视频通话】"
                            } else if (item.content.startsWith("<[message_gift]>")) {
                                "【礼物】"
                            } else if (item.content.startsWith("<[guard_invite]>")) {
                                // Expects at least three space-separated fields, e.g.
                                // "<[guard_invite]> true 30" gives "…守护天使30天". Fewer fields make
                                // the index read throw.
                                val result = item.content.split(" ")
                                if (item.sessionId == item.fromAccount) {
                                    if (result[1] == "true") {
                                        "【对方邀请您成为他的守护天使${result[2]}天】"
                                    } else if (result[1] == "false") {
                                        "【对方邀请您守护${result[2]}天】"
                                    } else {
                                        null
                                    }
                                } else {
                                    if (result[1] == "true") {
                                        "【您邀请对方成为您的守护天使${result[2]}天】"
                                    } else if (result[1] == "false") {
                                        "【您邀请对方守护${result[2]}天】"
                                    } else {
                                        null
                                    }
                                }
                            } else if (item.content.startsWith("<[guard_conduct]>")) {
                                // Same layout as guard_invite: field 1 is "true" (started) or
                                // "false" (extended), and field 2 is the day count.
                                val result = item.content.split(" ")
                                if (item.sessionId == item.fromAccount) {
                                    if (result[1] == "true") {
                                        "【对方已开启对您的守护${result[2]}天】"
                                    } else if (result[1] == "false") {
                                        "【对方已延长对您的守护至${result[2]}天】"
                                    } else {
                                        null
                                    }
                                } else {
                                    if (result[1] == "true") {
                                        "【您已开启对对方的守护${result[2]}天】"
                                    } else if (result[1] == "false") {
                                        "【您已延长对对方的守护至${result[2]}天】"
                                    } else {
                                        null
                                    }
                                }
                            } else {
                                // Plain text and unrecognised tags are shown as they are.
                                item.content
                            }
                        }
                        else -> {
                            // Any other message type has no summary and is skipped.
                            null
                        }
                    }
                    // The first item in list order with a non-null summary is reported with its
                    // own time and ends the scan. Call-control texts, other message types and
                    // guard texts with an unknown flag give null, so the next item is tried.
                    if (msg != null) {
                        callback(msg, item.time)
                        return
                    }
                    // Overwritten on every skipped item, so only the last skipped item's msg_type
                    // extension decides between "" and null at the end.
                    isValid = item.remoteExtension?.get("msg_type") in arrayOf(
                            "msg_type_friend", "msg_type_call", "msg_type_matching", "msg_type_gift", "msg_type_guard")
                }
                // Reached when no item gives a summary. An empty list keeps isValid true and
                // yields "". The -1 timestamp means no message time applies.
                callback(if (isValid) "" else null, -1)
            }
        }

        override fun onException(e: Throwable?) {
            ToastUtils.showShortToast("服务异常，请稍后再试")
        }
    }


    /**
     * 占位 callback
     */
    private object NoOpErrorHandler : Function1<Throwable, Unit> {
        override fun invoke(throwable: Throwable): Unit {
        }
    }

    /**
     * 拉取全量用户信息， 需分批次拉取
     */
    fun fetchUserInfoList(
        localList: MutableList<NimUserInfo>,
        callback: ((accounts: List<NimUserInfo>, index: Int) -> Unit)
    ) {
        // 初始化标签列表
        localList.forEach { item ->
            ItemHelper.getTagList(item)
        }
        // 收集所有账号
        val accounts = ArrayList<String>()

        // Blank accounts are dropped. distinct keeps the first occurrence, so batch order follows
        // localList.
        localList.forEach {
            if (it.account.isNotEmpty()) {
                accounts.add(it.account)
            }
        }
        val accountsWithoutRepeat = accounts.distinct() // 将重复的id过滤
        // 分批获取云端所有数据
        fetchUserInfoBatch(accountsWithoutRepeat, onCallback = UserInfoMerger(callback, localList))
    }

    /**
     * 分批次获取 UserInfo
     */
    private fun fetchUserInfoBatch(
        accounts: List<String>,
        index: Int = 0,
        onCallback: Function2<List<NimUserInfo>, Int, Unit>,
        finishedCallback: (() -> Unit)? = null
    ) {
        // At most 150 accounts go into one query. The full list travels with the callback so
        // onSuccess can request the rest: 320 accounts run as 150, 150 and 20 with indexes 0, 1
        // and 2.
        if (accounts.size > 150) {
            CNIMNERepositoryImpl.queryUserInfo(accounts.subList(0, 150),
                UserInfoFetchCallback(onCallback, index, accounts, finishedCallback))
        } else {
            CNIMNERepositoryImpl.queryUserInfo(accounts, UserInfoFetchCallback(onCallback, index, accounts, finishedCallback))
        }
    }

    /**
     * 批量拉取的回调
     */
    class UserInfoFetchCallback(
        private val callback: ((accounts: List<NimUserInfo>, index: Int) -> Unit),
        private val index: Int,
        private val accounts: List<String>,
        private val finishedCallback: (() -> Unit)?
        ) : BaseRequestCallback<List<NimUserInfo>>() {

        override fun onSuccess(param: List<NimUserInfo>) {
            super.onSuccess(param)
            param.run {
                callback(this, index)
                // The next 150 are requested only after this batch succeeds. An exception or
                // failure ends the chain, and later batches are never fetched.
                if (accounts.size > 150) {
                    fetchUserInfoBatch(accounts.subList(150, accounts.size), index + 1, callback)
                }
            }
        }

        override fun onException(e: Throwable?) {
            super.onException(e)
            ToastUtils.showShortToast("服务异常，请稍后再试")
            finishedCallback?.invoke()
        }

        override fun onFailed(code: Int) {
            LogUtils.error("获取结果 onFailed = ${code}")
            ToastUtils.showShortToast("网络不给力，请稍后再试")
            finishedCallback?.invoke()
        }

        override fun onFinished() {
            finishedCallback?.invoke()
        }
    }


    /**
     * UserInfo合并
     */
    private class UserInfoMerger(
        private val callback: ((accounts: List<NimUserInfo>, index: Int) -> Unit),
        private val localList: List<NimUserInfo>
    ) : Function2<List<NimUserInfo>, Int, Unit> {
        override fun invoke(userInfoListOfRemote: List<NimUserInfo>, index: Int): Unit {
            val resultList = ArrayList<NimUserInfo>()
            resultList.addAll(userInfoListOfRemote)
            // Local entries are appended to the first batch only, so each is delivered once, and
            // remote entries come before them in that list.
            if (index == 0) {
                resultList.addAll(localList)
            }
            callback(resultList, index)
        }
    }

    /**
     * 拒绝隐私协议时显示提示
     */
    class PrivacyDisagreeListener(private val tipsView: android.view.View) : com.netease.nis.quicklogin.listener.LoginListener {
        override fun onDisagreePrivacy(
            agreementInfo: android.widget.TextView?,
            disagreeButton: android.widget.Button?
        ): Boolean {
            tipsView.visibility = View.VISIBLE
            return false
        }
    }

    /**
     * 美颜相关接口实现
     */
    private class EffectConfigHandler(private val effect: EffectManager) : Function1<Any, Unit> {
        override fun invoke(value: Any): Unit {
            // Values of any other type are ignored.
            if (value is RxBus.CameraBeautyInfo) {
                if (value.nodeValue == "all") {
                    applyBeautyEffects(this@EffectConfigHandler.effect)
                } else if (value.nodeValue == "contrast") {
                    // Resets every adjustment: beauty values to 0, reshape values to 0.5 rather
                    // than 0, all seven blush presets to strength 0 with one fixed colour, and the
                    // filter removed.
                    effect.updateComposerNodeIntensity("beauty_Android_standard", "smooth", 0.0F)
                    effect.updateComposerNodeIntensity("beauty_Android_standard", "whiten", 0.0F)
                    effect.updateComposerNodeIntensity("beauty_Android_standard", "sharp", 0.0F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Overall", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_CutFace", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Zoom_Cheekbone", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Forehead", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Eye", 0.5F)
                    effect.updateComposerNodeIntensity("beauty_4Items", "BEF_BEAUTY_BRIGHTEN_EYE", 0.0F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Nose", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Chin", 0.5F)
                    for (key in arrayOf<String>(
                        "blush/standard/mitao",
                        "blush/standard/qise",
                        "blush/standard/rixi",
                        "blush/standard/shaishang",
                        "blush/standard/suzui",
                        "blush/standard/weixun",
                        "blush/standard/yuanqi"
                    )) {
                        effect.updateComposerNodeIntensity(key, "Internal_Makeup_Blusher", 0F)
                        effect.updateComposerNodeIntensity(key, "R", 0.98F)
                        effect.updateComposerNodeIntensity(key, "G", 0.67F)
                        effect.updateComposerNodeIntensity(key, "B", 0.73F)
                    }
                    effect.setFilter(null)
                } else if (value.nodeValue == "beauty_Android_standard") {
                    if (value.key == "clear") {
                        effect.updateComposerNodeIntensity("beauty_Android_standard", "smooth", 0.0F)
                        effect.updateComposerNodeIntensity("beauty_Android_standard", "whiten", 0.0F)
                        effect.updateComposerNodeIntensity("beauty_Android_standard", "sharp", 0.0F)
                    } else {
                        // progress is on a 0–100 scale and is sent as a fraction, so 35 gives
                        // 0.35.
                        effect.updateComposerNodeIntensity(value.nodeValue, value.key, value.progress / 100.0F)
                    }
                } else if (value.nodeValue == "filter") {
                    if (value.key == "clear") {
                        effect.setFilter(null)
                    } else {
                        // The filter is selected before its intensity is set.
                        effect.setFilter(value.key)
                        effect.updateFilterIntensity(value.progress / 100.0F)
                    }
                } else if (value.nodeValue == "blusher") {
                    // Every blush preset is reset to strength 0 with the same colour, whatever key
                    // and progress carry.
                    for (key in arrayOf(
                        "blush/standard/mitao",
                        "blush/standard/qise",
                        "blush/standard/rixi",
                        "blush/standard/shaishang",
                        "blush/standard/suzui",
                        "blush/standard/weixun",
                        "blush/standard/yuanqi"
                    )) {
                        effect.updateComposerNodeIntensity(key, "Internal_Makeup_Blusher", 0F)
                        effect.updateComposerNodeIntensity(key, "R", 0.98F)
                        effect.updateComposerNodeIntensity(key, "G", 0.67F)
                        effect.updateComposerNodeIntensity(key, "B", 0.73F)
                    }
                } else if (value.nodeValue.startsWith("blush/standard/")) {
                    effect.appendComposeNodes(arrayOf(value.nodeValue))
                    effect.updateComposerNodeIntensity(
                        value.nodeValue,
                        value.key, value.progress / 100.0F
                    )
                } else if (value.key == "clear") {
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Overall", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_CutFace", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Zoom_Cheekbone", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Forehead", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Eye", 0.5F)
                    effect.updateComposerNodeIntensity("beauty_4Items", "BEF_BEAUTY_BRIGHTEN_EYE", 0.0F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Nose", 0.5F)
                    effect.updateComposerNodeIntensity("reshape_standard", "Internal_Deform_Chin", 0.5F)
                } else {
                    effect.updateComposerNodeIntensity(value.nodeValue, value.key, value.progress / 100.0F)
                }
            }
        }
    }
}
