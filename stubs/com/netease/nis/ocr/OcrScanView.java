// Stand-in for the NetEase Yidun ID-card OCR SDK (native and cloud, not served by any registry it can reach): the
// scan preview view. No camera is opened in this build.
package com.netease.nis.ocr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class OcrScanView extends SurfaceView {
    public OcrScanView(Context context) {
        super(context);
    }

    public OcrScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
