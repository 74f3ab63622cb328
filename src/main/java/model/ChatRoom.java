package model;

/**
 * A live room: its RTC channel and token, its IM chat room and its owner.
 */
public interface ChatRoom {
    String getChannelId();

    String getChannelToken();

    String getChatRoomId();

    String getLiveIntroduce();

    String getOwnerId();

    void setOwnerId(int ownerUserId);
}
