// Stand-in for the NetEase Yidun ID-card OCR SDK (its scanner is native and checks with NetEase's cloud; not
// served by any registry it can reach). ID-card scanning is not available in this build: start() reports
// onError(ERROR_NOT_AVAILABLE, ...) on the main thread, so no scan ever succeeds.
package com.netease.nis.ocr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class OcrScanner {
    public static final int ERROR_NOT_AVAILABLE = -1;

    private static final OcrScanner INSTANCE = new OcrScanner();
    private OcrCropListener listener;

    public static OcrScanner getInstance() {
        return INSTANCE;
    }

    public void init(Context context, OcrScanView scanView, String businessId) {
    }

    public void setDebug(boolean debug) {
    }

    public void setScanType(int scanType) {
    }

    public void setTimeOut(long timeout) {
    }

    public void setCropListener(OcrCropListener listener) {
        this.listener = listener;
    }

    public void start() {
        OcrCropListener target = listener;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    target.onError(ERROR_NOT_AVAILABLE, "ID-card scanning is not available in this build"));
        }
    }

    public void stop() {
    }

    public void destroy() {
    }
}
