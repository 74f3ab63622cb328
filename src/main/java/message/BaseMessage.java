package message;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * Base of the live room's custom chat-room attachments. The subclass sets its type code in its
 * constructor; Gson writes it with the subclass's fields as "type", which JsonUtils.parseType reads
 * back to choose the class when parsing. toJson is left to the subclass.
 */
public abstract class BaseMessage implements MsgAttachment {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
