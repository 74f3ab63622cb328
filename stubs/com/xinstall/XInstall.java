// Stand-in for the XInstall SDK (install attribution through XInstall's cloud; not served by any registry). There
// is no attribution service in this build: install and wake-up queries report that no data is available, on the
// main thread.
package com.xinstall;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.xinstall.listener.XInstallAdapter;
import com.xinstall.listener.XWakeUpAdapter;
import com.xinstall.model.XAppError;

public class XInstall {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void getInstallParam(XInstallAdapter listener) {
        mainHandler.post(() -> listener.onInstall(null));
    }

    public static void getWakeUpParam(Activity activity, Intent intent, XWakeUpAdapter listener) {
        mainHandler.post(() -> listener.onWakeUpFinish(null, new XAppError("XInstall is not available in this build")));
    }
}
