// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer; a source module over the native IjkPlayer, not served by
// any registry). There is no video engine in this build: the player holds its controller but plays nothing, and
// start() only logs that it cannot play.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout {
    private String url;
    private TxVideoPlayerController controller;

    public NiceVideoPlayer(Context context) {
        super(context);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(String url, Map<String, String> headers) {
        this.url = url;
    }

    public void setController(TxVideoPlayerController controller) {
        if (this.controller != null) removeView(this.controller);
        this.controller = controller;
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void continueFromLastPosition(boolean continueFromLastPosition) {
    }

    public void start() {
        Log.w("NiceVideoPlayer", "no video engine in this build, cannot play " + url);
    }

    public void pause() {
    }

    public void release() {
    }
}
