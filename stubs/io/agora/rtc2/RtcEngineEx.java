// Stand-in for the Agora RTC SDK 4.x (its engine is native and cannot load on the JVM): the multi-channel calls.
// See RtcEngine for what this engine does.
package io.agora.rtc2;

import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

public class RtcEngineEx extends RtcEngine {
    RtcEngineEx(RtcEngineConfig config) {
        super(config);
    }

    public int joinChannelEx(String token, RtcConnection connection, ChannelMediaOptions options,
                             IRtcEngineEventHandler eventHandler) {
        return join(connection, eventHandler);
    }

    public int leaveChannelEx(RtcConnection connection, LeaveChannelOptions options) {
        return leave(key(connection));
    }

    public int updateChannelMediaOptionsEx(ChannelMediaOptions options, RtcConnection connection) {
        return 0;
    }

    public int muteLocalAudioStreamEx(boolean muted, RtcConnection connection) {
        return 0;
    }

    public int muteLocalVideoStreamEx(boolean muted, RtcConnection connection) {
        return 0;
    }

    public int setVideoEncoderConfigurationEx(VideoEncoderConfiguration config, RtcConnection connection) {
        return 0;
    }

    public int setupRemoteVideoEx(VideoCanvas remote, RtcConnection connection) {
        return 0;
    }
}
