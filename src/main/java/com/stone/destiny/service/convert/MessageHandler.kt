/*
 * Routes incoming system messages by type: square payloads are parsed to JSON and passed to the
 * lazily created converter. System payloads with an expandField, titled as a live-start notice
 * while MainActivity is on top, are decoded into RoomInfo and shown in a dialog. Other types are
 * ignored.
 */
package com.stone.destiny.service.convert

import com.brideno.common.gson.GSONFactory as GsonHelper
import com.brideno.common.logcat.Logger
import com.brideno.common.logcat.Logger.LogLevel
import com.brideno.common.ui.activity.ActivityStack
import com.brideno.live.mvp.bean.RoomInfo
import com.brideno.live.ui.dialog.NotConsumedDialog
import com.stone.destiny.activity.MainActivity
import com.stone.destiny.utils.EventHub as RxBus
import message.MessageListener
import message.SquareMessageConverter

/**
 * 系统消息接收处理
 *
 */
class MessageHandler : MessageListener<String> {
    private val converter by lazy { SquareMessageConverter() }

    override fun onMessage(type: RxBus.SystemMessageType2, data: String) {
        com.brideno.common.logcat.Logger.error(data)
        when (type) {
            RxBus.SystemMessageType2.SQUARE ->
                converter.convert(GsonHelper.parseToElement(data).asJsonObject)

            RxBus.SystemMessageType2.SYSTEM -> {
                val obj = GsonHelper.parseToElement(data).asJsonObject
                // messageTitle must be present as a string, otherwise reading it throws and the
                // message is not handled.
                val title = obj.get("messageTitle").asString
                val activity = ActivityStack.getTopActivity()
                if (obj.has("expandField")) {
                    // The title must match the notice text exactly, and the dialog is shown only
                    // over MainActivity.
                    if (title == "开播通知" && MainActivity::class.java == activity?.javaClass) {
                        val info = GsonHelper.fromJson2(obj.get("expandField").asString, RoomInfo::class.java).apply {
                            Logger.logJson(this)
                        }
                        NotConsumedDialog.show(activity, info)
                    }
                }
            }

            else -> {}
        }
    }
}
