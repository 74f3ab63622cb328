// Stand-in for the Agora RTC SDK 4.x (its engine is native and cannot load on the JVM): a channel and local uid.
package io.agora.rtc2;

public class RtcConnection {
    public String channelId;
    public int localUid;

    public RtcConnection(String channelId, int localUid) {
        this.channelId = channelId;
        this.localUid = localUid;
    }
}
