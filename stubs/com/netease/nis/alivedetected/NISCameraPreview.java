// Stand-in for the NetEase Yidun liveness detection SDK (native and cloud, not served by any registry it can
// reach): the camera preview surface. No camera is opened in this build.
package com.netease.nis.alivedetected;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class NISCameraPreview extends SurfaceView {
    public NISCameraPreview(Context context) {
        super(context);
    }

    public NISCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
