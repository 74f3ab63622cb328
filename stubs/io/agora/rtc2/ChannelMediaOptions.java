// Stand-in for the Agora RTC SDK 4.x (its engine is native and cannot load on the JVM): channel options holder.
package io.agora.rtc2;

public class ChannelMediaOptions {
    public Integer channelProfile;
    public Integer clientRoleType;
    public Integer audienceLatencyLevel;
    public Boolean autoSubscribeAudio;
    public Boolean autoSubscribeVideo;
    public Boolean publishCameraTrack;
    public Boolean publishMicrophoneTrack;
}
