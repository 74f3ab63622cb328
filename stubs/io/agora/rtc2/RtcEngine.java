// Stand-in for the Agora RTC SDK 4.x (its engine is native and cannot load on the JVM). This engine carries no
// media: preview, capture, publishing and rendering do nothing (no video frame ever reaches a registered
// observer). Joining and leaving channels are tracked, and their events are posted on the main thread to the
// handler given for the connection (else the engine's handler). Users of other devices (played by a test through
// remoteJoin/remoteLeave) are reported to the connections in their channel as the SDK reports remote users.
package io.agora.rtc2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import io.agora.rtc2.video.IVideoFrameObserver;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;

public abstract class RtcEngine {
    private static RtcEngine instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    final IRtcEngineEventHandler eventHandler;
    // joined connections ("channelId/uid") with the handler their events go to
    final Map<String, IRtcEngineEventHandler> channels = new LinkedHashMap<>();
    boolean destroyed;
    // users on other devices in each channel
    private static final Map<String, java.util.Set<Integer>> remoteUsers = new java.util.HashMap<>();

    RtcEngine(RtcEngineConfig config) {
        eventHandler = config.mEventHandler;
    }

    public static synchronized RtcEngine create(RtcEngineConfig config) {
        instance = new RtcEngineEx(config);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.destroyed = true;
            instance.channels.clear();
            instance = null;
        }
    }

    static String key(RtcConnection connection) {
        return connection.channelId + "/" + connection.localUid;
    }

    synchronized int join(RtcConnection connection, IRtcEngineEventHandler handler) {
        if (destroyed) return -7; // ERR_NOT_INITIALIZED
        if (connection.channelId == null || connection.channelId.isEmpty()) return -102; // ERR_INVALID_CHANNEL_NAME
        String key = key(connection);
        if (channels.containsKey(key)) return -17; // ERR_JOIN_CHANNEL_REJECTED: already in the channel
        IRtcEngineEventHandler target = handler != null ? handler : eventHandler;
        channels.put(key, target);
        long start = SystemClock.elapsedRealtime();
        post(target, () -> {
            target.onConnectionStateChanged(Constants.CONNECTION_STATE_CONNECTED, Constants.CONNECTION_CHANGED_JOIN_SUCCESS);
            target.onJoinChannelSuccess(connection.channelId, connection.localUid, (int) (SystemClock.elapsedRealtime() - start));
        });
        for (int uid : remoteUsers.getOrDefault(connection.channelId, java.util.Collections.emptySet())) {
            post(target, () -> target.onUserJoined(uid, 0));
        }
        return 0;
    }

    /** A user of another device joins (joined true) or leaves channelId: this device's connections to it hear of it. */
    public static synchronized void remoteUser(String channelId, int uid, boolean joined) {
        java.util.Set<Integer> users = remoteUsers.computeIfAbsent(channelId, k -> new java.util.HashSet<>());
        if (joined ? !users.add(uid) : !users.remove(uid)) return;
        if (instance == null) return;
        for (Map.Entry<String, IRtcEngineEventHandler> c : instance.channels.entrySet()) {
            IRtcEngineEventHandler target = c.getValue();
            if (!c.getKey().startsWith(channelId + "/")) continue;
            instance.post(target, () -> {
                if (joined) target.onUserJoined(uid, 0);
                else target.onUserOffline(uid, 0); // USER_OFFLINE_QUIT
            });
        }
    }

    synchronized int leave(String key) {
        if (!channels.containsKey(key)) return 0;
        IRtcEngineEventHandler target = channels.remove(key);
        post(target, () -> {
            target.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            target.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL);
        });
        return 0;
    }

    private void post(IRtcEngineEventHandler target, Runnable event) {
        if (target != null) mainHandler.post(event);
    }

    /** Leaves every channel this engine has joined. */
    public synchronized int leaveChannel() {
        for (String key : new ArrayList<>(channels.keySet())) leave(key);
        return 0;
    }

    public int preloadChannel(String token, String channelId, int uid) {
        if (destroyed) return -7;
        return channelId == null || channelId.isEmpty() ? -102 : 0;
    }

    public int enableAudio() {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }

    public int setAudioProfile(int profile) {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int updateChannelMediaOptions(ChannelMediaOptions options) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration config) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int registerVideoFrameObserver(IVideoFrameObserver observer) {
        return 0;
    }
}
