/*
 * Holds an ordered list of attachment parsers and tries each in the order added, returning the
 * first non-null result, so the order of registration decides which parser wins when two accept
 * the same JSON.
 */
package app.message.attachment

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser

/**
 * 多个解析器的聚合工具类
 */
 object CompositeAttachmentParser : MsgAttachmentParser {
    private val parsers:MutableList<MsgAttachmentParser> = ArrayList()

    // 添加一个解析器
    fun addParser(parser: MsgAttachmentParser) {
        parsers.add(parser)
    }

    // 移除一个解析器
    fun removeParser(parser: MsgAttachmentParser) {
        parsers.remove(parser)
    }

    override fun parse(json: String?): MsgAttachment? {
        var attachment: MsgAttachment? = null
        // With no parsers registered, or none matching, the result stays null.
        for (parser in parsers) {
            attachment = parser.parse(json)
            if (attachment != null) {
                break
            }
        }
        return attachment
    }
}
