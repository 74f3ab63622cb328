// Stand-in for the Agora RTC SDK 4.x (its engine is native and cannot load on the JVM). This engine carries no
// media: preview, capture, publishing and rendering do nothing (no video frame ever reaches a registered
// observer). Joining and leaving channels are tracked, and their events are posted on the main thread to the
// handler given for the connection (else the engine's handler); accounts of this process that join the same channel
// under other uids are each other's remote users (onUserJoined, and onUserOffline when one leaves).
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
        for (Map.Entry<String, IRtcEngineEventHandler> other : channels.entrySet()) {
            int uid = remoteUid(other.getKey(), connection.channelId, connection.localUid);
            if (uid == NO_UID) continue;
            IRtcEngineEventHandler peer = other.getValue();
            post(target, () -> target.onUserJoined(uid, 0));
            post(peer, () -> peer.onUserJoined(connection.localUid, 0));
        }
        return 0;
    }

    synchronized int leave(String key) {
        if (!channels.containsKey(key)) return 0;
        IRtcEngineEventHandler target = channels.remove(key);
        post(target, () -> {
            target.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
            target.onConnectionStateChanged(Constants.CONNECTION_STATE_DISCONNECTED, Constants.CONNECTION_CHANGED_LEAVE_CHANNEL);
        });
        String channel = key.substring(0, key.lastIndexOf('/'));
        int uid = Integer.parseInt(key.substring(key.lastIndexOf('/') + 1));
        for (Map.Entry<String, IRtcEngineEventHandler> other : channels.entrySet()) {
            IRtcEngineEventHandler peer = other.getValue();
            if (remoteUid(other.getKey(), channel, uid) != NO_UID) post(peer, () -> peer.onUserOffline(uid, 0)); // USER_OFFLINE_QUIT
        }
        return 0;
    }

    private static final int NO_UID = Integer.MIN_VALUE;

    /** The uid of a joined connection ("channel/uid") in channel under another uid, else NO_UID. */
    private static int remoteUid(String key, String channel, int localUid) {
        int slash = key.lastIndexOf('/');
        if (!key.substring(0, slash).equals(channel)) return NO_UID;
        int uid = Integer.parseInt(key.substring(slash + 1));
        return uid == localUid ? NO_UID : uid;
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
