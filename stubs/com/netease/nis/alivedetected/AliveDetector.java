// Stand-in for the NetEase Yidun liveness detection SDK (its detector is native and checks with NetEase's cloud;
// not served by any registry it can reach). Liveness detection is not available in this build: startDetect()
// reports onError(ERROR_NOT_AVAILABLE, ...) on the main thread, so no check ever passes.
package com.netease.nis.alivedetected;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AliveDetector {
    public static final int ERROR_NOT_AVAILABLE = -1;

    private static final AliveDetector INSTANCE = new AliveDetector();
    private DetectedListener listener;
    private static String testToken;

    /** For tests only: the next startDetect reports ready, then passed with this token (the server checks it). */
    public static synchronized void passNextForTest(String token) {
        testToken = token;
    }

    public static AliveDetector getInstance() {
        return INSTANCE;
    }

    public void init(Context context, NISCameraPreview cameraPreview, String businessId) {
    }

    public void setTimeOut(long timeout) {
    }

    public void setDetectedListener(DetectedListener listener) {
        this.listener = listener;
    }

    public void startDetect() {
        DetectedListener target = listener;
        String token;
        synchronized (AliveDetector.class) {
            token = testToken;
            testToken = null;
        }
        if (target != null && token != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                target.onReady(true);
                target.onPassed(true, token);
            });
        } else if (target != null) {
            new Handler(Looper.getMainLooper()).post(() ->
                    target.onError(ERROR_NOT_AVAILABLE, "liveness detection is not available in this build", ""));
        }
    }

    public void stopDetect() {
    }

    public void destroy() {
        listener = null;
    }
}
