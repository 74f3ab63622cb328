/*
 * Turns an attachment JSON string into a typed message: the integer "type" field is read first,
 * then Gson maps the whole string onto the class for that type, or null comes back.
 */
package app.message.attachment

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser
import message.HostStatusMessage
import message.RewardGiftMessage
import message.SeatOperationMessage
import message.UserInfoMessage

object AttachmentParser : MsgAttachmentParser {
    //解析附件
    override fun parse(json: String): MsgAttachment?{
        var attachment:MsgAttachment?=null

        // Malformed JSON or a missing type gives 0, which falls to the else branch and returns
        // null.
        val type= JsonUtils.parseType(json)
        attachment=when (type) {
            15,
                      18->JsonUtils.fromJson(json, HostStatusMessage::class.java)
            1001->JsonUtils.fromJson(json, RewardGiftMessage::class.java)
            1005 ->JsonUtils.fromJson(json, SeatOperationMessage::class.java)
            1006 ->JsonUtils.fromJson(json, UserInfoMessage::class.java)
            else->null
        }
        return attachment
    }
}
