// Stand-in for NiceVideoPlayer (com.xiao.nicevideoplayer; a source module over the native IjkPlayer, not served by
// any registry): the player's control overlay. Nothing plays in this build, so completion is never reported.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;

public class TxVideoPlayerController extends FrameLayout {
    public interface OnCompletionListener {
        void onCompletion();
    }

    private OnCompletionListener onCompletionListener;

    public TxVideoPlayerController(Context context) {
        super(context);
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }
}
