// Stand-in for the Agora RTC SDK 4.x (its engine is native and cannot load on the JVM): where a video renders.
// A plain holder; the stand-in engine renders nothing into it.
package io.agora.rtc2.video;

import android.graphics.Rect;
import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int renderMode;
    public int uid;
    public Rect rect;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
