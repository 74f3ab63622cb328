// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer; a source module over the native IjkPlayer, not served by
// any registry): the shared player manager. The stand-in players hold no media, so there is nothing to release.
package com.xiao.nicevideoplayer;

public class NiceVideoPlayerManager {
    private static final NiceVideoPlayerManager INSTANCE = new NiceVideoPlayerManager();

    public static NiceVideoPlayerManager instance() {
        return INSTANCE;
    }

    public void releaseNiceVideoPlayer() {
    }
}
